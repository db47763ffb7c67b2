/*
 * Declares an empty abstract base type that can only be instantiated through subclasses.
 */
package app.sdk.reflect;

public abstract class AdapterBase {

}
