package com.fr.parser;

import com.fr.stable.script.Expression;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * Walks a parsed formula and collects its nodes of one class.
 */
public class NodeWalker {

    private NodeWalker() {
    }

    public static void collect(Node node, Class cls, List list) {
        // An Expression is unwrapped so that its root is both matched and walked.
        if (node instanceof Expression) {
            node = ((Expression) node).getRoot();
        }
        if (cls.isInstance(node)) {
            list.add(node);
        }
        // Only AbstractNode children are walked. Atoms are leaves, so the atoms inside sheet or
        // block literals are not visited.
        if (node instanceof AbstractNode) {
            Node[] children = ((AbstractNode) node).children();
            for (int i = 0; i < children.length; i++) {
                collect(children[i], cls, list);
            }
        }
    }
}
