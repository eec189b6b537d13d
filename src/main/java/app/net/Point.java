package app.net;

import lombok.Value;

/**
 * A point in panel coordinates, as handed to the image viewer's onDrag callback.
 */
@Value
public class Point {
    int x;
    int y;
}
