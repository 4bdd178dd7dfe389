package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/*
 * Lyric search form containing two editable text fields (song title and artist)
 * together with a submit and a cancel command.
 */
public final class InputForm extends Form implements CommandListener
{
	private Command okCommand = 
		new Command(TextResources.getText("m042"), Command.SCREEN, 0);
	
	private Command cancelCommand =
		new Command(TextResources.getText("m034"), Command.BACK, 1);

	private TextField username;
	private TextField password;
	private int maxLength = 30;
			
	/*
	 * Creates the form with song title and artist fields preset
	 * with the given values (null becomes an empty string).
	 */
	public InputForm(String u, String p)
	{
		super(TextResources.getText("t139"));
		
		// Clipping to maxLength keeps the preset text within the fields' maximum size of 30.
		u = truncate(u);
		p = truncate(p);
		
		username = new TextField(TextResources.getText("t140"), u, 
			maxLength, TextField.ANY);
				
		password = new TextField(TextResources.getText("t141"), p, 
			maxLength, TextField.ANY);
		
		append(username);
		append(password);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);		
	} // ..
	

	/**
	 * Null becomes "" and longer strings are cut to the first 30 characters.
	 */
	private String truncate(String s)
	{
		if(s == null)
			s = "";
		
		else if(s.length() > maxLength)
			s = s.substring(0, maxLength);
		
		return s;
	} // ..


	/*
	 * When the submit command is invoked, reads song title and artist from
	 * the form fields and passes them on, unless both are empty.
	 */
	public final void commandAction(Command cmd, Displayable disp)
	{
		// Cancel only refreshes the display; nothing is sent.
		if(cmd == cancelCommand)
		{
			MainCanvas.getInstance().refreshDisplay();
			return;
		} // ..
			
		if(cmd == okCommand)
		{
			String u = username.getString();
			String p = password.getString();
			
			// The request is sent if either field has text; only both empty is ignored, and the
			// form then stays open.
			if((u == null || u.length() < 1) && (p == null || p.length() < 1))
				return;
				
			MainScreen.getInstance().sendRequest(u, p);
			MainCanvas.getInstance().refreshDisplay();				
		} // ..
	} // ..
			
} // ..
