/*
 * A full-screen canvas singleton stacks six component layers and paints them in index order, with
 * an overlay image and the message bar drawn right after the main layer. Raw key codes are mapped
 * to internal values, then offered first to an open sub menu, menu or list, then to the soft keys,
 * and last to the hosted panel or the main panel. Menu items and a selection set while a hosted
 * panel is shown are held as pending and applied again by restoreMenu. placePanel positions popups
 * and hosted panels and returns a serial that grows by 10 each call. Static package-level helpers
 * expose internal state such as the repaint flag, pending clip, last key and repeat count.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas
{

	// layers: 0 main content, 1 hosted panel, 2 popup, 3 list, 4 menu, 5 sub menu
    private Component[] panels;
    /**
     * True only while a key press is being dispatched under paintLock; paint returns at once while
     * it is set, and the finally block of dispatchKey clears it.
     */
    private boolean dispatchingKey;
    /**
     * Computed once in getInstance as width*11/24; on a 240 px wide canvas that is 2640/24 = 110.
     * Both the menu and the sub menu use it.
     */
    private int menuWidth;//MENU的宽度

	private static MainCanvas instance;
	/**
	 * Built and started in getInstance; setBacklightFlash, scheduleMessageClear and
	 * schedulePanelClose all delegate to it.
	 */
	private ClockThread ticker;
    private Display display;

    /**
     * Lazily builds the single canvas under the class lock, so concurrent first calls still create
     * one instance.
     */
    public synchronized static MainCanvas getInstance()
	{
		if (instance == null)
		{
			MainCanvas canvas = new MainCanvas();
			instance = canvas;
			instance.setFullScreenMode(true);
			instance.panels = new Component[6];

			// A bordered placeholder main panel, so layer 0 is never null before setMainPanel
			// replaces it.
			instance.panels[0] = new ContentPanel();
			instance.panels[0].setPlainBorder(new LayoutBox(new FillableBox(0)));

			instance.menuWidth = (canvas.getWidth()*11) /24;
			fullClip = new Rect(0,0,canvas.getWidth(),canvas.getHeight());
			// The threads start last, after panels, menuWidth and fullClip exist, so neither
			// thread sees them unset.
			RepaintThread rt = new RepaintThread(instance);
			rt.start();

			instance.ticker = new ClockThread(instance);
			instance.ticker.start();
		}
		return instance;
    }

	public final void setDisplay(Display display) {
		this.display = display;
	}

	public final Display getDisplay() {
        return display;
    }

	/**
	 * Does nothing until setDisplay has supplied a Display.
	 */
	public final void refreshDisplay() {
		if(display == null)
			return;
        display.setCurrent(this);
    }


	/**
	 * The new panel is activated before it is shown; the previous main panel gets no call here.
	 */
	public final void setMainPanel(ContentPanel main)
	{
		this.panels[0] = main;
		main.onActivate();
		main.onShow();
		this.repaintNeeded = true;

	}
	
	public final ContentPanel getMainPanel(){
		// The cast assumes layer 0 holds a ContentPanel, as setMainPanel and getInstance ensure.
		return (ContentPanel) this.panels[0];
	}

    public final Component getSubPanel()
    {
    	return panels[1];
    }

	public final Component getPopupPanel() {
		return panels[2];
	}

	/**
	 * Full screen is requested again and any failure is printed and ignored, so the rest of the
	 * method still runs.
	 */
	public final void showNotify()
	{
		try {
			super.setFullScreenMode(true);
		} catch (Exception ex) {
			System.out.println("error while calling showNotify" +
							   ex.toString());
		}
		System.out.println("registering Qcanvas at StyleSheet");
		// A key still held when the canvas is shown again is released first, so no handler keeps
		// seeing it as pressed.
		if (heldKey != KEY_UNDEFINED)
		{
			keyReleased(heldKey);
		}

		repaintNeeded = true;
	}

	public final void hideNotify() {
		// A key held when the canvas is hidden gets its release dispatched now, since no real
		// release may arrive later.
		if (heldKey != KEY_UNDEFINED) {
			keyReleased(heldKey);
		}
		System.out.println("hideNotify "+this);
		 repaintNeeded = true;
	}

	public final void requestRepaint()
	{
		repaintNeeded = true;
	}

	/**
	 * Regions are merged only while repaintNeeded is clear; while it is set, the region passed in
	 * is dropped.
	 */
	public final void mergeDirtyRegion(Rect regionToDirty)
	{
		if (!repaintNeeded)
		{
			pendingClip = Rect.union(pendingClip, regionToDirty);
		}
	}

	/**
	 * Read and cleared by paint; when it is null, paint draws nothing.
	 */
	private Rect pendingClip;
	public static Rect fullClip;
    private boolean repaintNeeded;

    private ImageWidget overlay;
    /**
     * Set only through updateOverlay; setOverlay with a non-null image does not make it visible.
     */
    private boolean overlayVisible = false;
    /**
     * When true, the message bar is drawn before the overlay and so lies under it; when false, the
     * bar is drawn after the overlay.
     */
    private boolean overlayOnTop;

	public final void setOverlay(ImageWidget overlay)
	{
		if (overlay == null)
		{
			overlayVisible = false;
		}
		this.overlay = overlay;
	}

    /**
     * Acts only for a layer whose component has showsOverlay set, and panels[layer] must be
     * non-null here. overlayOnTop is updated even when visibility stays the same.
     */
    private void updateOverlay(int layer, boolean visible,boolean onTop)
    {
    	if (! panels[layer].showsOverlay)
    	{
    		return;
    	}
    	overlayOnTop = onTop;
    	if(overlayVisible!=visible)
    	{
    		// the overlay stays while another shown panel still uses it
    		boolean noMoreVisible = true;
    		// When hiding, every other enabled layer from 1 upward is checked; for example, if a
    		// popup on layer 2 and the menu on layer 4 both use the overlay, closing the menu
    		// leaves it visible.
    		if(!visible)
        	{
	    		for (int i = 1; i < panels.length; i++)
	    		{
	    			if(i!=layer && panels[i]!=null &&  !panels[i].isDisabled() && panels[i].showsOverlay)
	    				noMoreVisible = false;
	    		}
        	}
    		if (noMoreVisible)
    		{
	    		overlayVisible = visible;
	    		repaintNeeded = true;
    		}
    	}
    }

    protected final void paint(Graphics g)
    {
    	// A key press dispatch sets dispatchingKey, and this returns at once instead of waiting on
    	// paintLock.
    	if (dispatchingKey)
    	{
    		return;
    	}
    	// This is the same lock that key presses take, so a paint pass and a press dispatch never
    	// run at the same time.
    	synchronized(paintLock)
    	{
        	try
        	{
        		Rect clip = null;
        		// The pending clip is copied and cleared before painting, so regions merged during
        		// this pass wait for the next one.
        		if(pendingClip != null)
        		{
        			clip = new Rect(pendingClip.x,pendingClip.y,pendingClip.width,pendingClip.height);
        			pendingClip =  null;
        		}
        		if (clip != null)
        		{
	    			for (int i = 0; i < panels.length; i++)
	    			{
						if(panels[i]!=null &&  !panels[i].isDisabled() )
							{
								panels[i].paint(g, panels[i].getX(), panels[i].getY(), clip);
							}
	    				
	    				// Right after the main layer the overlay and the message bar are drawn, so
	    				// layers 1 to 5 end up above both.
	    				if (i==0) {

	    					if (overlayVisible && overlay != null) {
    							if (overlayOnTop)
    							{
    								ContentPanel.getMessageBar().paintBar(g);
    							}
    							overlay.render(g,0,0,0,clip);
    							if (overlayOnTop)
    							{
    								// Skips the second message bar paint, since the bar was
    								// already drawn under the overlay.
    								continue;
    							}
	    					}
	    					ContentPanel.getMessageBar().paintBar(g);
	    				}
	    			}
        		}
        	}catch (Exception e)
        	{
    			// An exception abandons the rest of the frame; the synchronized block still
    			// releases paintLock.
    			e.printStackTrace();
    		}
    	}
	}

    private final Object paintLock = new Object();

	/**
	 * Starts from null and unions the clip bounds of every non-null layer, disabled ones included.
	 */
	private Rect computeDirtyRegion()
    {
    	Rect dirtyRegion = null;
    	try
    	{
			for (int i = 0; i < panels.length; i++)
			{
				if (panels[i] != null)
				{
					dirtyRegion = Rect
							.union(dirtyRegion, panels[i].getClipBounds());
				}
			}
    	}catch (Exception e)
		{
			e.printStackTrace();
		}
    	return dirtyRegion;
    }


	private boolean suppressKeys = false;

	/**
	 * The single key currently held down; KEY_UNDEFINED means none.
	 */
	private int heldKey = KEY_UNDEFINED;
	private static final int KEY_UNDEFINED = -999;

    /**
     * Lock for releases and repeats, so those dispatches do not wait on painting as presses do.
     */
    private final Object heldKeyLock = new Object();

    /**
     * Internal key last delivered as a repeat (type 2), or -1; a release of that same key is
     * delivered as type 3.
     */
    private int activeKey = -1;
    private int keyBufferSize=0;
    /**
     * Holds at most 10 readable key names; once 10 are stored, recording stops.
     */
    public String[] keyBuffer =new String[10];
    public static boolean keyBufferEnabled =false;

	/**
	 * A new press first releases any key still held, so handlers always see the old release before
	 * the new press; pressing 2 while 5 is held sends release 5, then press 2.
	 */
	public final void keyPressed(int keyCode)
	{
		if (heldKey != KEY_UNDEFINED) {
			keyReleased(heldKey);
		}
		heldKey = keyCode;
		dispatchKey(keyCode, 0);
	}

	public final void keyReleased(int keyCode)
	{
		// A release that does not match heldKey is ignored, so duplicate releases and releases of
		// an already replaced key dispatch nothing.
		if (heldKey == keyCode) {
			heldKey = KEY_UNDEFINED;
		} else
			return;
		dispatchKey(keyCode, 1);
	}
	
	/**
	 * 把按键码转换为内部键值
	 * return : -255代表不合法的键
	 */
	private int mapKeyCode(int keyCode)
	{
		// Internal values are 0 to 9 for digits, 12 up, 14 left, 15 fire, 16 right, 18 down, 21
		// and 22 the soft keys, 23 star, 24 pound, and 25 and 26 for the codes below; every
		// unknown code returns -255.
		int keyCodeInternal = KEY_UNDEFINED;
		switch (keyCode)
		{
			case Canvas.KEY_POUND:
				keyCodeInternal = 24;
				break;
			case Canvas.KEY_STAR:
				keyCodeInternal = 23;
				break;
			case Canvas.KEY_NUM0:
				keyCodeInternal = 0;
				break;
			case Canvas.KEY_NUM1:
				keyCodeInternal = 1;
				break;
			case Canvas.KEY_NUM2:
				keyCodeInternal = 2;
				break;
			case Canvas.KEY_NUM3:
				keyCodeInternal = 3;
				break;
			case Canvas.KEY_NUM4:
				keyCodeInternal = 4;
				break;
			case Canvas.KEY_NUM5:
				keyCodeInternal = 5;
				break;
			case Canvas.KEY_NUM6:
				keyCodeInternal = 6;
				break;
			case Canvas.KEY_NUM7:
				keyCodeInternal = 7;
				break;
			case Canvas.KEY_NUM8:
				keyCodeInternal = 8;
				break;
			case Canvas.KEY_NUM9:
				keyCodeInternal = 9;
				break;
			default:
				boolean isGameKey = false;
				int gameMode = 0;
					try {
						// getGameAction throws for a code the device does not know, and such a key
						// is rejected with -255.
						gameMode = getGameAction(keyCode);
						isGameKey = true;
					} catch (Exception ex) {
						ex.printStackTrace();
						return -255;
					}
					switch (gameMode) {
					  case UP:
						    keyCodeInternal = 12;
						    break;
					  case LEFT:
					      keyCodeInternal = 14;
					      break;
					  case RIGHT:
					      keyCodeInternal = 16;
					      break;
					  case DOWN:
					      keyCodeInternal = 18;
					      break;
					  case FIRE:
						    keyCodeInternal = 15;
						    break;
					  default:
						  isGameKey = false;
					}

				// soft keys and other keys without a game action
				if (!isGameKey)
				{
					// These raw codes are tested only when the key has no game action, so a code
					// that maps to a game action is never treated as a soft key.
					boolean isSoftKLeft = keyCode == -6;
	                boolean isSoftKRight = keyCode == -7;
	                boolean isSoftKAction = keyCode == -8;
	                boolean isVirtual = keyCode == -11;
	                if (isSoftKLeft) {
	                  keyCodeInternal = 21;
	                } else if (isSoftKRight) {
	                  keyCodeInternal = 22;
	                } else if (isSoftKAction) {
	                  keyCodeInternal = 25;
	                } else if (isVirtual) {
	                  keyCodeInternal = 26;
	                }else
						{
						return -255;
						}
				}
				break;

		}
		return keyCodeInternal;
	}

	/**
	 * 这个方法是分发KEY
	 * parameter: keyCode:KEY值
	 *            press:0 按下，1 抬起，2 重复（keyCode已是内部键值），3 重复后抬起
	 */
	private void dispatchKey(int keyCode, int press)
	{
		// Presses take paintLock and so exclude painting; releases and repeats take heldKeyLock
		// instead.
		synchronized(press == 0?paintLock:heldKeyLock)
		{
			try
			{
				if (press == 0) {
					dispatchingKey = true;//占着paint
				}
				int keyCodeInternal = KEY_UNDEFINED;
				// A repeat already carries an internal value and skips mapping.
				if (press == 2) {
					keyCodeInternal = keyCode;
				} else {
					keyCodeInternal = mapKeyCode(keyCode);
				}
				// Negative values such as -255 drop the event; the finally block still clears
				// dispatchingKey.
				if (keyCodeInternal >= 0) {
					if (press == 0) {
						// lastKey and keyRepeatCount are set on a press and reset on any release,
						// for use by the static repeat helpers.
						lastKey = keyCodeInternal;
						keyRepeatCount = 0;
					} else if (press == 1 || press == 3) {
						lastKey = -1;
						keyRepeatCount = 0;
					}

					// For example, FIRE is pressed (15, type 0), repeated (type 2, activeKey 15)
					// and then released: the release is delivered as type 3 and activeKey goes
					// back to -1. Any other non-repeat event also resets activeKey but keeps its
					// own type.
					if (press == 2) {
						activeKey = keyCodeInternal;
					} else {
						if (activeKey != -1) {
							if (press == 1 && activeKey == keyCodeInternal) {
								press = 3;
							}
							activeKey = -1;
						}
					}
					// The key and type are saved before the remapping below, so the key buffer
					// shows what was actually pressed.
					int keyToRecord = keyCodeInternal;
					int pressToRecord = press;
					boolean broadcastKey = true;

					// while a hosted panel keeps its menu open, FIRE acts as releasing the left soft key
					if (panels[1] != null && keepOpen && press == 0 && keyCodeInternal == 15) {
						keyCodeInternal = 21;
						press = 1;
					}

					// The first enabled layer among sub menu, menu and list takes the key;
					// otherwise the soft keys are handled; only then does the hosted or main panel
					// see it.
					boolean consumed = false;

					if (panels[5] != null
							&& !panels[5].isDisabled()) {
						// Keys the sub menu leaves unhandled act on release: LEFT closes only the
						// sub menu, 25 or 22 close both menus, and FIRE or the left soft key
						// select the focused sub item.
						if (!panels[5].handleInput(keyCodeInternal, press)) {
							if (isNavigationKey(press)) {
								if (keyCodeInternal == 14) {
									removePanel(5);
								} else if (keyCodeInternal == 25
										|| keyCodeInternal == 22) {
									closePopup();
								} else if (keyCodeInternal == 15
										|| keyCodeInternal == 21) {
									// The focus index of the menu picks the menu item, and the
									// focus index of the sub menu picks its sub item; layer 4 must
									// still hold a MenuForm.
									int selection = ( (MenuForm) panels[4]).getFocusIndex();
									MenuItem mi = menuItems[selection];
									MenuItem[] sub = mi.getSubItems();
									MenuItem si = sub[ ( (ScrollableList) panels[5]).getFocusIndex()];
									int id = si.getId();

									// Both menus are closed before onSelect runs for the chosen
									// id.
									closePopup(); //关掉菜单
									selectCommand(id); //按实际的ID来选该项。
								}
							}
						}
						consumed = true;
					} else if (panels[4] != null
							&& !panels[4].isDisabled()) {
						// RIGHT opens a sub menu without selecting anything; FIRE or the left soft
						// key open the sub menu or select a leaf item; 25, 22 or LEFT close the
						// menus.
						if (!panels[4].handleInput(keyCodeInternal, press)) {
							if (isNavigationKey(press)) {
								if (keyCodeInternal == 16) {
									openSubMenu(false);
								} else if (keyCodeInternal == 15
										|| keyCodeInternal == 21) {
									openSubMenu(true);
								} else if (keyCodeInternal == 25
										|| keyCodeInternal == 22
										|| keyCodeInternal == 14) {
									closePopup();
								}
							}
						}
						consumed = true;
					} else if (panels[3] != null
							&& !panels[3].isDisabled()) {
						if (!panels[3].handleInput(keyCodeInternal, press)) {
							if (isNavigationKey(press)) {
								if (keyCodeInternal == 15
										|| keyCodeInternal == 21) {
									// The id comes from the MenuItem of the focused ItemSlot in
									// the list, and the list is removed before the command runs.
									int id = ((ItemSlot) ((ScrollableList) panels[3]).focusedItem()).getMenuItem().getId();
									removePanel(3);
									selectCommand(id);
								} else if (keyCodeInternal == 22) {
									removePanel(3);
								}
							}
						}
						consumed = true;
					} else if (keyCodeInternal == 21) {
						if (isNavigationKey(press)) {
							// With a single item, the left soft key selects it directly; with
							// several, it opens the menu.
							if (menuItems != null && menuItems.length == 1) {
								selectCommand(menuItems[0].getId());
							} else if (menuItems != null) {
								ContentPanel cntPanel = getMainPanel();
								// When the main body list is circular, the menu is dropped and
								// rebuilt on every open instead of being reused.
								if (cntPanel != null
										&& cntPanel.getBodyPanel() != null
										&& ((ScrollableList)cntPanel.getBodyPanel()).circular) {
									panels[4] = null;
									cntPanel.onShow();
								}

								// The first open builds a menu form from the current items with
								// menuWidth; later opens re-enable the closed form with focus back
								// on the first entry.
								if (panels[4] == null) {
									createPanel(4, menuWidth, menuItems, 0, 2, -255, -255);
								} else {
									( (MenuForm) panels[4]).setFocus(0);
									panels[4].setDisabled(false);
									updateOverlay(4, true, false);
								}
								updateTitle();
								updateHint();
							}
						}
						consumed = true;
					} else if (keyCodeInternal == 22) {
						if (isNavigationKey(press)) {
							// The right soft key runs the command of selectedItem, if one is set.
							if (selectedItem != null) {
								selectCommand(selectedItem.getId());
							}
						}
						consumed = true;
					}

					if (!consumed) {
						boolean unhandled = false;
						// A non-null hosted panel takes precedence over the main panel even when
						// disabled; a key neither of them handles is not recorded.
						if (panels[1] != null) {
							if (!panels[1].handleInput(keyCodeInternal,
									press)) {
								unhandled = true;
							}
						} else {
							if (!panels[0].handleInput(keyCodeInternal,
									press)) {
								unhandled = true;
							}
						}
						if (unhandled) {
							broadcastKey = false;
						}
					}

					/**
					 * 按键缓冲区，记录按键的可读形式
					 */
					if (broadcastKey) {
						if (keyBufferSize < 10) {
							String keyInHuman = null;
							// Only arrows, fire, the two soft keys, star, pound and digits have
							// readable names; 25 and 26 are never recorded.
							switch (keyToRecord) {
								case 12:
									keyInHuman = "U";
									break;
								case 14:
									keyInHuman = "L";
									break;
								case 15:
									keyInHuman = "E";
									break;
								case 16:
									keyInHuman = "R";
									break;
								case 18:
									keyInHuman = "D";
									break;
								case 21:
									keyInHuman = "K1";
									break;
								case 22:
									keyInHuman = "K2";
									break;
								case 23:
									keyInHuman = "*";
									break;
								case 24:
									keyInHuman = "#";
									break;
								default:
									if (keyToRecord >= 0 && keyToRecord <= 9) {
										keyInHuman = "" + keyToRecord;
									}
									break;
							}
							// a release is not recorded again right after the same key
							if (keyInHuman != null
									&& (pressToRecord != 1 && pressToRecord != 3
											|| keyBufferSize <= 0
											|| keyBuffer[keyBufferSize - 1] == null
											|| !keyBuffer[keyBufferSize - 1].equals(keyInHuman))) {
								keyBuffer[keyBufferSize] = keyInHuman;
								keyBufferSize++;
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dispatchingKey = false;//解除paint
			}
		}
	}

	/**
	 * Menu actions fire on release (1) or on release after a repeat (3), never on the press
	 * itself.
	 */
	private boolean isNavigationKey(int press) {
		if (press == 1 || press == 3) return true;
		return false;
	}

    /**
     * Commands always go to the main panel, and any exception from onSelect is printed, not passed
     * on.
     */
    private void selectCommand(int id) {
		try {
            ((ContentPanel)panels[0]).onSelect(id);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
 	}

		private MenuItem[] menuItems; //真正在屏幕中（菜单）显示的菜单项

	    public final void setMenuItem(MenuItem menuItem) {
	        // A single item is wrapped in a one-entry array; null clears the items. The pending
	        // items stay unchanged.
	        applyMenuItems(menuItem == null ? null : new MenuItem[] {menuItem});
	    }

	    /**
	     * Values saved while a hosted panel is shown; restoreMenu applies them again.
	     */
	    private MenuItem[] pendingMenuItems;
	    private MenuItem pendingSelection;

	    /**
	     * 保存菜单项，没有托管面板显示时立即应用
	     */
	    public final void setMenuItems(MenuItem[] new_menuItems) {
	        pendingMenuItems = new_menuItems;
	        // Applied at once only if no enabled hosted panel is present.
	        if (panels[1] == null || panels[1].isDisabled()) {
	            applyMenuItems(new_menuItems);
	        }
	    }

	    /**
	     * Grows by 10 with each placePanel call and serves as that call's serial: the first call
	     * returns 10, the second 20.
	     */
	    private int actionCount = 0;

	    private void applyMenuItems(MenuItem[] menuItems)
	    {
	    	// Comparison is by reference, so passing the same array again changes nothing.
	    	if (menuItems != this.menuItems)
	    	{
				// An open menu is closed here only outside a key dispatch; closeMenu still
				// disables the menu in every case.
				if (panels[4] != null
						&& !panels[4].isDisabled() && !dispatchingKey) {
					closePopup();
				}
	            closeMenu();
				this.menuItems = null;
				// Dropping the form makes the next left soft key press build a menu from the new
				// items.
				panels[4] = null;// 菜单退出时panel设为空

				// An empty array is stored as null, so no menu can open.
				if (menuItems == null || menuItems.length == 0) {
					this.menuItems = null;
				} else {
					this.menuItems = menuItems;
	    		}
	    		updateTitle();
	    	}
	    }

	    private MenuItem selectedItem; //当前选中的菜单项

	    public final void setSelectedItem(MenuItem item) {
	        pendingSelection = item;
	        if (panels[1] == null || panels[1].isDisabled()) {
	            applySelectedItem(item);
	        }
	    }

	    private void applySelectedItem(MenuItem item) {
	        selectedItem = item;
	        updateHint();
	    }

		/**
		 * The left text is resource m058 while the menu or list is open, the label of a single
		 * item, "菜单" for several items, and empty otherwise. Nothing happens without a message
		 * bar.
		 */
		private void updateTitle() {
		MessageBar messageBar = ContentPanel.getMessageBar();
        if (messageBar != null) {
        	String leftText;
			if (panels[4] != null && !panels[4].isDisabled() ||
						panels[3] != null && !panels[3].isDisabled()) {
                leftText = TextResources.getText("m058");
			} else if (menuItems != null) {
				if (menuItems.length == 1) {
					leftText = menuItems[0].getLabel();
				} else if (menuItems.length > 1) {
					leftText = "菜单";
				} else {
					leftText = "";
				}
			} else {
				leftText = "";
			}

	        messageBar.setLeftText(leftText);
	        }
		}

		private void updateHint() {
			MessageBar mbar = ContentPanel.getMessageBar();
            if (mbar != null) {
				 // The right text is resource m034 while the menu or list is open; otherwise it is
				 // the label of the selected item, or empty.
				 mbar.setRightText(panels[4] != null && !panels[4].isDisabled() ||
						panels[3] != null && !panels[3].isDisabled() ? TextResources.getText("m034")
						: selectedItem != null && selectedItem.getLabel() != null ? selectedItem.getLabel() : "");
            }
		}

		/**
		 * 创建菜单（MenuForm），只用于菜单、子菜单和列表层
		 */
	    private void createPanel(int panelType, int width, MenuItem[] items, int horizontalAlign, int verticalAlign, int x, int anchorY)
		{
		// Any layer other than 3, 4 or 5 is ignored.
		if (panelType == 4
				|| panelType == 5 || panelType == 3) {
	    		// The top is the canvas height minus the main panel's message bar height.
	    		int top = computePanelTop();
	    		Component panel = new MenuForm(panelType,width,items,horizontalAlign,verticalAlign,x,anchorY,top);
				panels[panelType] = panel;
				// The overlay is updated right after the new form is stored, because updateOverlay
				// reads panels[panelType].
				updateOverlay(panelType,true,false);
				panel.setDisabled(false);
	    	}
	    }

	    /**
		 * 打开所选菜单项的子菜单；没有子菜单时按shouldClose选中该项
		 */
	    private void openSubMenu(boolean shouldClose) {
	    	// A leaf item is selected only when shouldClose is set, so RIGHT on a leaf does
	    	// nothing; an item with sub items opens layer 5.
	    	int selection = ((MenuForm)panels[4]).getFocusIndex();
			MenuItem mi = menuItems[selection];
			if (mi.getSubItems() == null) {
				if (shouldClose) {
					int id = mi.getId();
					closeMenu(); //关掉菜单
					selectCommand(id); //按实际的ID来选该项。
				}
			} else {
				Component focusedEntry = ((MenuForm)panels[4]).focusedItem();
				MenuItem[] subItems = mi.getSubItems();
				// The sub menu is placed just right of the menu and level with the focused entry;
				// these values go in the x and anchorY slots of createPanel.
				int x = panels[4].getWidth() + panels[4].getAbsoluteX();
				int y = focusedEntry.getAbsoluteY();
				createPanel(5, menuWidth, subItems, 0, 2, x, y);
			}
		}

	    /**
		 * 关闭菜单，并更新标题和提示
		 */
	    private void closeMenu() {
		    // The menu is disabled rather than cleared, so the next open can reuse it; title and
		    // hint are refreshed even when no menu exists.
		    if (panels[4] != null) {
		    	((ScrollableList)panels[4]).setSelected(false);
		    	updateOverlay(4, false, false);
    			panels[4].setDisabled(true);
                repaintNeeded = true;
		    }
			updateTitle();
			updateHint();
	    }

		/**
		 * 关闭子菜单和菜单
		 */
	    private void closePopup() {
			// The sub menu is removed first, then the menu is closed.
			removePanel(5);
			this.closeMenu();
		}

	private void removePanel(int panelType) {
		if (panels[panelType] != null) {
			// updateOverlay runs before the slot is cleared because it reads the component in that
			// slot.
			updateOverlay(panelType, false,false);
			panels[panelType].setDisabled(true);
			panels[panelType] = null;
			repaintNeeded = true;
		}
	}

	private int computePanelTop() {
		// The area above the main panel's message bar; a 320 px high canvas with a 20 px bar gives
		// 300.
		return getHeight()-getMainPanel().getMessageBarHeight();
	}

	/**
	 * 以给定尺寸显示面板，居中并靠下对齐
	 * @return 本次显示的序号
	 */
	public final int showPanel(boolean onTop, boolean keepOpen, int width, int height, Component panel,
			int horizontalAlign, int verticalAlign, MenuItem defaultMenu,  MenuItem selectedMenuItem) {
		// Places the panel centred horizontally (1) and bottom-aligned (2), with the position
		// derived from the alignment.
		return placePanel(false, keepOpen, width, height, panel, 1, 2, -255, -255, defaultMenu, selectedMenuItem);
	}

	public final int showPanelAt(boolean onTop, boolean keepOpen, Component panel,int horizontalAlign, int verticalAlign,int x,int y,
			MenuItem defaultMenu,  MenuItem selectedMenuItem) {
		if(panel!=null){
			int width = panel.getWidth();
			// With no set size, the preferred size plus insets is used. If that is also zero, the
			// fallback is width minus 2, or a quarter of the panel top.
			if(width<=0){
				int contentWidth = panel.getPreferredWidth();
				if(contentWidth>0){
					width = contentWidth + panel.getBorders().width();
				}else{
					width = this.getWidth()-2;
				}
			}
			int height = panel.getHeight();
			if(height<=0){
				int contentHeight = panel.getPreferredHeight();
				// A ScrollableList is measured at the width chosen above, since its height depends
				// on that width.
				if(panel instanceof ScrollableList){
					contentHeight = ((ScrollableList) panel).measureHeight(width);
				}
				if (contentHeight > 0) {
					height = contentHeight + panel.getBorders().height();
				} else {
					// For example, a panel top of 300 gives 300>>2 = 75.
					height = this.computePanelTop()>>2;
				}
			}
			// Without menu items the panel goes to the popup layer, with x clamped as given and y
			// fixed at 55.
			return placePanel(true, false, width, height, panel, 2, 1, x, 55,
					null, null);
		}
		return -1;
	}

	/**
	 * Lets only one placement run at a time, so layer changes and the serial stay consistent.
	 */
	private final Object layoutLock = new Object();
	private int placePanel(boolean onTop, boolean keepOpen, int width, int height, Component contentPanel, int horizontalAlign, int verticalAlign, int x, int y, MenuItem defaultMenu, MenuItem selectedMenu)
	{
		if(contentPanel!=null){
			int result;
			synchronized (this.layoutLock) {
				int panelId;
				// without menu items the panel goes to the popup layer
				boolean usePopUp =  (defaultMenu == null &&
									 selectedMenu == null);
				// An existing popup is always removed, and an existing hosted panel is removed
				// through restoreMenu, which applies its pending menu again.
				if (panels[2] != null) {
					removePanel(2);
				}
				if (panels[1] != null) {
					restoreMenu();
				}
				panelId = usePopUp?2:1;
				Component panel;
				if ((panel = contentPanel) != null) {
					panels[panelId] = panel;
					// The value -255 means derive the position from the alignment. For example, on a
					// 240 px wide canvas with width 40 and alignment 1, x is
					// (240-40)>>1 = 100. Given positions are clamped to 1 up to the remaining space.
					if (x != -255) {
						if (x>=1) {
							if(x>getWidth()-width){
								x = getWidth()-width;
							}
						}	else x = 1;
					}else switch (horizontalAlign) {
						case 1:
							x = (getWidth() - width) >> 1;
							break;
						case 2:
							x = getWidth() - width - 1;
							break;
						default:
							x = 1;
							break;
					}
					// For y, a panel top of 300, height 100 and alignment 2 give 300-100-1 = 199;
					// a given y of 400 on a 320 px high canvas is clamped to 320-100 = 220.
					if (y != -255) {
						if (y>=1) {
							if(y>getHeight()-height){
								y = getHeight()-height;
							}
						}	else y = 1;
					}else switch (verticalAlign) {
						case 1:
							y = (computePanelTop() - height) >> 1;
							break;
						case 2:
							y = computePanelTop() - height - 1;
							break;
						default:
							y = 1;
							break;
					}
					panel.setBounds(x, y, width, height);
					panel.setDisabled(false);
					repaintNeeded = true;
				}
				this.keepOpen = keepOpen;
				if (!usePopUp) {
					// The hosted panel's own items go in directly, leaving the pending items
					// untouched for restoreMenu to bring back.
					setMenuItem(defaultMenu);
					applySelectedItem(selectedMenu);
				}
				updateOverlay(panelId, true,onTop);
				this.actionCount += 10;
				result = actionCount;
			}
			return result;
		}
		return -1;
	}

	public final void restoreMenu(){
		// The hosted panel is removed first so that setMenuItems and setSelectedItem see no hosted
		// panel and apply at once.
		removePanel(1);
		setMenuItems(pendingMenuItems);
		setSelectedItem(pendingSelection);
		this.updateTitle();
		this.updateHint();
	}

	public final void clearPopup(){
		removePanel(2);
	}

    public final int getActionCount() {
    	return actionCount;
    }

	public final void setBacklightFlash(boolean flash) {
		this.ticker.setBacklight(flash);
	}


	public final void scheduleMessageClear(int serial, int delay) {
		this.ticker.setMessageTimeout(serial,delay);
	}


	public final void schedulePanelClose(boolean popup, int panelId,
	 int delay) {
		this.ticker.setAutoClose(popup,panelId,delay);
	}

	/**
	 * Read by dispatchKey, where it turns a FIRE press into a left soft key release while a hosted
	 * panel is present.
	 */
	private boolean keepOpen = false;
	private String title = "";
	private int lastKey = -1;
	private int keyRepeatCount = 0;

	public final String getTitle()
	{
	 return title;
	}

	static Rect computeDirtyRegion(MainCanvas canvas) {
		return canvas.computeDirtyRegion();
	}

	static boolean isRepaintNeeded(MainCanvas canvas) {
		return canvas.repaintNeeded;
	}

	static boolean clearRepaintNeeded(MainCanvas canvas, boolean value) {
		// Clears the flag; the result is always false.
		canvas.repaintNeeded = false;
		return false;
	}

	static Rect setPendingClip(MainCanvas canvas, Rect pendingClip) {
		canvas.pendingClip = pendingClip;
		return pendingClip;
	}

	static Rect getPendingClip(MainCanvas canvas) {
		return canvas.pendingClip;
	}

	static Component[] getPanels(MainCanvas canvas) {
		return canvas.panels;
	}

	static int getActionCount(MainCanvas canvas) {
		return canvas.actionCount;
	}

	static int getLastKey(MainCanvas canvas) {
		return canvas.lastKey;
	}

	static int incrementRepeatCount(MainCanvas canvas) {
		// Post-increment: a count of 0 returns 0 and leaves the count at 1.
		return canvas.keyRepeatCount++;
	}

	static int getRepeatCount(MainCanvas canvas) {
		return canvas.keyRepeatCount;
	}

	// delivers a repeated key that is already an internal key value
	static void dispatchRepeat(MainCanvas canvas, int keyCode, int unused) {
		canvas.dispatchKey(keyCode, 2);
	}

	static Display getDisplay(MainCanvas canvas) {
		return canvas.display;
	}

	static String setTitle(MainCanvas canvas, String title) {
		canvas.title = title;
		return title;
	}
}
