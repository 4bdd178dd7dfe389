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

	private TextField titleField;
	private TextField artistField;
	private int maxLength = 30;
			
	/*
	 * Creates the form with song title and artist fields preset
	 * with the given values (null becomes an empty string).
	 */
	public InputForm(String title, String artist)
	{
		super(TextResources.getText("t139"));
		
		// Clipping to maxLength keeps the preset text within the fields' maximum size of 30.
		title = truncate(title);
		artist = truncate(artist);
		
		titleField = new TextField(TextResources.getText("t140"), title, 
			maxLength, TextField.ANY);
				
		artistField = new TextField(TextResources.getText("t141"), artist, 
			maxLength, TextField.ANY);
		
		append(titleField);
		append(artistField);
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
			String title = titleField.getString();
			String artist = artistField.getString();
			
			// The request is sent if either field has text; only both empty is ignored, and the
			// form then stays open.
			if((title == null || title.length() < 1) && (artist == null || artist.length() < 1))
				return;
				
			MainScreen.getInstance().sendRequest(title, artist);
			MainCanvas.getInstance().refreshDisplay();				
		} // ..
	} // ..
			
} // ..
