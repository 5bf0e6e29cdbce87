package app.event;

/**
 * An event of the face page's will step, posted to the SDK's event bus: 3 the answer phase began,
 * 4 the nod prompt is shown, 5 the nod animation ended.
 */
public final class FaceEvent {
    public final int type;

    public FaceEvent(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "FaceEvent(" + type + ")";
    }
}
