/*
 * Declares one constant, the fully qualified custom permission name string.
 */
package en.tiantiku.com;

public final class Manifest {
  public static final class permission {
    /**
     * 权限名称（必须唯一）
     */
    public static final String JPUSH_MESSAGE = "en.tiantiku.com.permission.JPUSH_MESSAGE";
  }
}
