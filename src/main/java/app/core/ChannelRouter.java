/*
 * Layout run for a guide widget that resolves the guide's position along one axis. connect ties
 * the run's edge either to the parent's start node with a positive offset, to its end node with a
 * negated offset, or, with neither offset, marks it delegated. onMessage then sets the edge to a
 * percentage of its first target's value. disconnect writes the edge's value back into the node's
 * position. Orientation 1 uses the input ports and any other value uses the output ports.
 */
package app.core;

public class ChannelRouter extends LayoutRun {
    /**
     * Clears both of the node's ports before use and records the guide's orientation as this run's
     * dimension.
     */
    public ChannelRouter(LayoutWidget nodeInfo) {
        super(nodeInfo);
        nodeInfo.inputPort.clear();
        nodeInfo.outputPort.clear();
        dimension = ((GuideWidget) nodeInfo).getOrientation();
    }

    @Override
    public void connect() {
        GuideWidget guide = (GuideWidget) node;
        int start = guide.getStartOffset();
        int end = guide.getEndOffset();
        guide.getPercent();
        // Orientation 1 anchors to the parent's inputPort nodes and any other value to its
        // outputPort nodes; apart from that the two branches match.
        if (guide.getOrientation() == 1) {
            // A start offset other than -1 wins over an end offset. An end offset anchors to the
            // parent's end node with its sign flipped, so end 20 gives offset -20.
            if (start != -1) {
                edge.targets.add(node.parent.inputPort.startNode);
                node.parent.inputPort.startNode.dependents.add(edge);
                edge.offset = start;
            } else if (end != -1) {
                edge.targets.add(node.parent.inputPort.endNode);
                node.parent.inputPort.endNode.dependents.add(edge);
                edge.offset = -end;
            } else {
                edge.delegated = true;
                edge.targets.add(node.parent.inputPort.endNode);
                node.parent.inputPort.endNode.dependents.add(edge);
            }
            // The node's own start and end nodes become dependents of this edge, so they follow it
            // when it resolves.
            linkNode(node.inputPort.startNode);
            linkNode(node.inputPort.endNode);
        } else {
            if (start != -1) {
                edge.targets.add(node.parent.outputPort.startNode);
                node.parent.outputPort.startNode.dependents.add(edge);
                edge.offset = start;
            } else if (end != -1) {
                edge.targets.add(node.parent.outputPort.endNode);
                node.parent.outputPort.endNode.dependents.add(edge);
                edge.offset = -end;
            } else {
                edge.delegated = true;
                edge.targets.add(node.parent.outputPort.endNode);
                node.parent.outputPort.endNode.dependents.add(edge);
            }
            linkNode(node.outputPort.startNode);
            linkNode(node.outputPort.endNode);
        }
    }

    @Override
    public void disconnect() {
        if (((GuideWidget) node).getOrientation() == 1) {
            // Copies the edge's computed value into the node on the axis chosen by orientation.
            node.setInputPosition(edge.value);
        } else {
            node.setOutputPosition(edge.value);
        }
    }

    @Override
    public boolean isSequential() {
        return false;
    }

    @Override
    public void onMessage(GraphMessage msg) {
        // Acts only when the edge is resolved and not locked. For example, a target value of 301
        // with percent 0.25 gives 75.25 + 0.5 = 75.75, which truncates to 75.
        if (edge.resolved && !edge.locked) {
            GraphNode from = (GraphNode) edge.targets.get(0);
            GuideWidget guide = (GuideWidget) node;
            // Scale the target's value by the percentage, rounded to the nearest integer.
            edge.resolve((int) (from.value * guide.getPercent() + 0.5f));
        }
    }

    /**
     * Two-way link: the opposite node joins the edge's dependents and the edge joins the opposite
     * node's targets.
     */
    public final void linkNode(GraphNode opposite) {
        edge.dependents.add(opposite);
        opposite.targets.add(edge);
    }

    @Override
    public void onReset() {
        edge.clear();
    }
}
