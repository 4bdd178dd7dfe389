package unnamed;

/**
 * App settings data packet
 * 
 * 
 */
public final class AppSettings extends AbstractPacket {

   /**
    * Lazily created singleton; getInstance is synchronized so only one instance is made.
    */
   private static AppSettings instance = null;
   

   private AppSettings() {
      // Fixed packet header values for this message type.
      width = 201;
      kind = 3;
      height = 103; 



   }

   public static synchronized AppSettings getInstance() {
      if (instance == null) {
         instance = new AppSettings();
      }
      return instance;
   }

   private static String query;


   public void reset() {
      info = UserSession.getInstance().getInfo();
      user = UserSession.getInstance().userName;
   }
   
   public void encodeBody(StringCodec c) {
      super.fillHeader(c);
      
      // query stays null until setQuery has been called, so it should be set before
      // encoding.
      c.request.searchQuery.first = query;
      // Empty strings rather than nulls for the fields that are not used.
      c.request.searchQuery.second = "";
      c.request.searchQuery.third = "";
      c.request.searchQuery.fourth = "";


   }

   public static void setQuery(String query) {
      AppSettings.query = query;
   }
}
