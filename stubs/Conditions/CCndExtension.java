// Stand-in for the game engine's Android runtime: a condition's parameters.
package Conditions;

public class CCndExtension {
}
