/*
 * Deprecated Settings type that adds a parent link, a TreeNode config, bulk setting and copying
 * from another instance.
 */
package app.net;

import java.util.Map;

@Deprecated
public interface Attributed extends Settings {
   Attributed getParent();

   void setParent(Attributed parent);

   TreeNode getConfig();

   void setAll(Map<String, Object> entries);

   @Override
   void put(String key, Object value);

   void copyFrom(Attributed other);
}
