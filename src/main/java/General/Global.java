package General;

import Common.Utilities;

import java.net.Proxy;

/**
 * Settings shared by the account and sync screens
 */
public class Global
    {
    public static String accountName = "";
    public static int    macOS = Utilities.macOS; // what Utilities.GetOSType() returns on a Mac
    public static Proxy  proxy = Proxy.NO_PROXY;
    }
