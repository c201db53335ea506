public final class ExpiringSpriteList extends SpriteList {
    // Ticks every sprite and drops those whose tick result has bit 0 set
    public final void removeFinished() {
        int index = 0;
        // After a removal the index stays put, because the next element shifts into this slot. A
        // sprite that throws is kept and skipped.
        while (index < size()) {
            try {
                Sprite sprite = (Sprite) elementAt(index);
                if ((sprite.tick() & 1) == 1) {
                    removeElementAt(index);
                    continue;
                }
                index++;
            } catch (Exception e) {
                index++;
            }
        }
    }
}
