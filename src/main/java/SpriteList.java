/*
 * Vector of sprites kept in ascending layer order by insertSorted and drawn in that order by
 * drawAll, so higher layers paint over lower ones.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class SpriteList extends Vector {

    public SpriteList() {
        super(20, 5);
    }

    public final void drawAll(Graphics graphics) {
        for (int i = 0; i < size(); i++) {
            // An exception from one element is swallowed, so the rest still draw.
            try {
                ((Sprite) elementAt(i)).draw(graphics);
            } catch (Exception e) {
            }
        }
    }

    // Binary search so the list stays ordered by layer
    public final int insertSorted(Sprite sprite) {
        int low = 0;
        int high = size();
        int mid = 0;
        int layer = sprite.layer;
        // Starting above the new layer makes an empty list insert at index 0.
        int midLayer = layer + 1;
        while (high > low) {
            mid = (low + high) / 2;
            midLayer = ((Sprite) elementAt(mid)).layer;
            if (layer < midLayer) {
                high = mid;
            } else {
                low = mid + 1;
            }
            if (layer == midLayer) {
                break;
            }
        }
        // On an equal layer the sprite goes right after the matched one: for layers 1, 3, 3, 5, a
        // new 3 stops at index 2 and is inserted at 3.
        if (layer >= midLayer) {
            mid++;
        }
        insertElementAt(sprite, mid);
        return mid;
    }
}
