// Stands in for the usage-statistics service: logs the start and end of a session.
package stats;

import java.util.Date;

public class UsageStats
{
    public static void startSession(String appName)
    {
        System.out.println("UsageStats: session of " + appName + " started " + new Date());
    }

    public static void endSession()
    {
        System.out.println("UsageStats: session ended " + new Date());
    }
}
