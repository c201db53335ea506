import java.util.Random;

public final class MathUtil {
    private static Random random = new Random();

    // A whole number from 0 to n - 1
    public static int random(int n) {
        return random.nextInt(n);
    }

    // The whole-number distance between two points
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}
