package app.net;

import lombok.Getter;

/**
 * Options bound to a settings node; the setters return this node so calls can be chained.
 */
@Getter
public class TreeNode {
    private final Attributed base;
    private char symbol;
    private boolean flag;

    /**
     * The constructor is protected, so only this package and subclasses bind options to a node.
     */
    protected TreeNode(Attributed base) {
        this.base = base;
    }

    public TreeNode setSymbol(char symbol) {
        this.symbol = symbol;
        return this;
    }

    public TreeNode setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }
}
