/*
 * Reports the current platform target, always the fixed string "fabric".
 */
package architectury_inject_file_copier_common_d8a3d9b4f53d43df96c356f424c5e99f_450f8ea0c7c507bfdec41e1659916d89d7837404d41cbb7d2fb1ce42545d5da6file_copiercommon102devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
