package app.net;

import java.util.Map;

/**
 * Deprecated settings node with a parent link and bulk copy operations.
 */
@Deprecated
public interface Attributed extends Settings {
   Attributed getParent();

   void setParent(Attributed var1);

   TreeNode getConfig();

   void setAll(Map<String, Object> var1);

   @Override
   void put(String var1, Object var2);

   void copyFrom(Attributed var1);
}
