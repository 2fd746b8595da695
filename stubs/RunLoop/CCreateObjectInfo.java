// Stand-in for the game engine's Android runtime: an object's creation data.
package RunLoop;

public class CCreateObjectInfo {
}
