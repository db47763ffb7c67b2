/*
 * Tests whether a class can be found, without initialising it.
 */
package app.base.util;

public class ClassUtils {

    /**
     * True when the class can't be loaded, for example when a platform's SDK isn't packaged.
     */
    public static boolean isClassMissing(String className) {
        try {
            // Passing false skips static initialisers. LinkageError also counts as missing, so a
            // class whose dependencies fail to link is reported as missing.
            Class.forName(className, false, ClassUtils.class.getClassLoader());
            return false;
        } catch (ClassNotFoundException | LinkageError e) {
            return true;
        }
    }
}
