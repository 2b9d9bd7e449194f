/*
 * Declares a public class with no fields, constructors or methods.
 */
package prinonix.beautifulgirl.cards;

public class StaggeredCard {
}
