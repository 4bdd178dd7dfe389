package unnamed;

/**
 * Declares no members; it only adds a level below Item2.
 */
public abstract class AbstractItem extends Item2
{
}
