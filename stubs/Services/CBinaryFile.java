// Stand-in for the game engine's Android runtime: an extension's stored properties.
package Services;

public class CBinaryFile {
}
