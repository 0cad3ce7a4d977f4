/*
 * Wraps one non-null JSON object as a value type: equals and hashCode both delegate to the wrapped
 * JSONObject, and toString prints it inside the class name.
 */
package app.measure;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ReflectionConfig {
    public final JSONObject reflection;

    public ReflectionConfig(JSONObject reflection) {
        Intrinsics.checkNotNullParameter(reflection, "reflection");
        this.reflection = reflection;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Equality holds only for another ReflectionConfig whose objects are equal by
            // JSONObject.equals.
            return (obj instanceof ReflectionConfig) && Intrinsics.areEqual(this.reflection, ((ReflectionConfig) obj).reflection);
        }
        return true;
    }

    @Override
    public int hashCode() {
        JSONObject reflection = this.reflection;
        if (reflection != null) {
            return reflection.hashCode();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "ReflectionConfig(reflection=" + this.reflection + ")";
    }
}
