package unnamed;

/**
 * Returning true marks the event as consumed. ListCommandHandler acts only on keyCode 15 with type
 * 0.
 */
public interface KeyListener
{
	/**
	 * keyboard event handler
	 * @param item 项目.
	 * @param keyCode 事件码
	 * @param type 事件类型
	 * @return 是否处理该事件
	 */
	public boolean handle(Component item, int keyCode, int type);
}
