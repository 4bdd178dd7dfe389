package unnamed;

/**
 * 列表按键监听器
 *
 */
final class MenuKeyListener implements KeyListener {
	
	/**
	 * 控制器
	 */
	private final PlayerScreen controller;

	/**
	 * 创建一个列表按键监听器
	 * @param controller 控制器
	 */
	MenuKeyListener(PlayerScreen controller) {
		super();
		this.controller = controller;
	}

	/**
	 * 按键被触发处理事件
	 * @param item 项目
	 * @param keyCode 键码
	 * @param type 按键状态
	 */
	public final boolean handle(Component item, int keyCode, int type) {
		// Opens the row's record only for key code 15 with type 0 and non-null data.
		if ((keyCode == 15) && (type == 0) && (item != null)) {
			if(item.getTag() != null)
			{
				KeyValueRecord record  = (KeyValueRecord)item.getTag();
				this.controller.openPlayList(record, 0);
				return true;
			}
		}
		return false;
	}
}
