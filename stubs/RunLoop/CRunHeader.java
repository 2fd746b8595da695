// Stand-in for the game engine's Android runtime: the running frame, handed on to actions.
package RunLoop;

public class CRunHeader {
}
