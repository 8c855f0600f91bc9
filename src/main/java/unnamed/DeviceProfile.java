package unnamed;

import javax.bluetooth.UUID;

/**
 * Static device checks run once at class load and are kept in public or package fields.
 */
public final class DeviceProfile
{
	public static boolean hasLcdLight;
    protected static int bufferSize;
	private static int lowMemoryLimit;
	private static int highMemoryLimit;
	protected static boolean lowMemory;
	protected static boolean highMemory;
    private static String uuidHex;
    public static UUID serviceUuid;   
    
    static
    {
        // check for the Samsung LCDLight class existence
		try 
		{
			// Only whether the class loads matters; it is never instantiated.
			Class.forName("com.samsung.util.LCDLight");
			hasLcdLight = true;
		} catch (ClassNotFoundException ex) {
			hasLcdLight = false;
		}
		// query Sony Ericsson device properties; the results are not used
		if (System.getProperty("com.sonyericsson.imei") == null //$NON-NLS-1$
				&& System.getProperty("com.sonyericsson.sim.subscribernumber") == null //$NON-NLS-1$
				&& System.getProperty("com.sonyericsson.jackknifeopen") == null) //$NON-NLS-1$
		{
			System.getProperty("com.sonyericsson.java.platform"); //$NON-NLS-1$
		}
		
		// set buffer size and low and high memory constants
		bufferSize = 88026;
		lowMemoryLimit = 921600;
		highMemoryLimit = 1355776;
		// At exactly a limit the matching flag is set; between 921600 and 1355776 neither is.
		lowMemory = Runtime.getRuntime().totalMemory() <= lowMemoryLimit;
		highMemory = Runtime.getRuntime().totalMemory() >= highMemoryLimit;

		uuidHex = "5c4e4840787743343b79565542";
		// False selects the long UUID form; BluetoothClient connects with this value.
		serviceUuid = new UUID(uuidHex, false);
	}
}
