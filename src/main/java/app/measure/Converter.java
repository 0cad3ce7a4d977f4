package app.measure;

/**
 * Generic converter interface.
 *
 * @param <In> input data model
 * @param <Out> output data model
 */
public interface Converter<In, Out> {
    /**
     * Maps one data model to another, such as a result to a map.
     */
    Out convert(In input);
}
