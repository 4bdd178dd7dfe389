package unnamed;

/**
 * Declares no members; it only adds a level below Component.
 */
public abstract class AbstractItem extends Component
{
}
