/*
 * Deprecated TreeNode over a ConfigNode, whose setters return this for chaining and whose getBase
 * narrows the result to ConfigNode.
 */
package app.net;

@Deprecated
public class FluentOptions extends TreeNode {
   protected FluentOptions(ConfigNode base) {
      super(base);
   }

   @Override
   public FluentOptions setSymbol(char symbol) {
      super.setSymbol(symbol);
      return this;
   }

   @Override
   public ConfigNode getBase() {
      return (ConfigNode)super.getBase();
   }

   @Override
   public FluentOptions setFlag(boolean flag) {
      super.setFlag(flag);
      return this;
   }
}
