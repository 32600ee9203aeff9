/*
 * Builds line-segment vertex data as x,y float pairs for a point series, drawing up to a fraction
 * of its index range.
 */
package app.core;

public class StrokeVertexBuffer extends VertexBuffer {
    public StrokeVertexBuffer(int size) {
        super(size < 4 ? 4 : size);
    }

    public void addSegmentVertex(float x, float y) {
        int index = this.cursor;
        float[] buffer;
        int next;
        // Cursor 2 means only the start vertex exists, so this point overwrites the placeholder;
        // later points repeat the previous endpoint first. Points A, B, C give A B, then A B B C
        // with cursor 8.
        if (index == 2) {
            buffer = this.data;
            next = index + 1;
            buffer[index] = x;
            this.cursor = index + 2;
            buffer[next] = y;
        } else {
            buffer = this.data;
            float previousX = buffer[index - 2];
            float previousY = buffer[index - 1];
            buffer[index] = previousX;
            buffer[index + 1] = previousY;
            buffer[index + 2] = x;
            buffer[index + 3] = y;
            this.cursor = index + 4;
        }
    }

    public void addPath(PointSeries series) {
        this.addStartVertex(series.getPoint(this.startIndex).getX(), series.getPoint(this.startIndex).getY() * this.scale);
        // startIndex 0, endIndex 10 and fraction 0.5 give end 5, so the loop adds points 1 to 4
        // after start point 0; only y is multiplied by scale.
        int end = (int)Math.ceil((this.endIndex - this.startIndex) * this.fraction + this.startIndex);

        for(int i = this.startIndex; ++i < end; ) {
            ChartPoint point = series.getPoint(i);
            this.addSegmentVertex(point.getX(), point.getY() * this.scale);
        }

        this.finish();
    }

    public void addStartVertex(float x, float y) {
        int index = this.cursor;
        if (index != 0) {
            return;
        }

        float[] buffer = this.data;
        this.cursor = index + 1;
        buffer[index] = x;
        this.cursor = index + 2;
        buffer[index + 1] = y;
        // placeholder pair, overwritten by the first segment vertex
        buffer[index + 2] = x;
        buffer[index + 3] = y;
    }
}
