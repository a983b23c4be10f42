/*
 * Defines two public string constants whose values echo their names.
 */
package mymap.ge.mymap.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	
}
