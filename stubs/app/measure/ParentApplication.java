package app.measure;

/**
 * Stand-in for the RaltaTia SDK's ParentApplication: SdkComponents holds one; nothing here calls it.
 */
public final class ParentApplication {
}
