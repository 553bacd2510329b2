/*
 * Holds one player's entry from a game result (id, nickname, a status code and a completed count),
 * with setters that parse the strings from a server reply. A status of 0 means no recognised
 * status has been set.
 */
package andersen.smsroulette;

public final class Contestant
{
    public String playerId;
    public String nickName;
    private int status;
    private int completed;

    public final String toString()
    {
        String statusText = "";
        switch (status)
        {
            case 1:
                statusText = "Active";
                break;
            case 2:
                statusText = "Retired";
                break;
            case 3:
                statusText = "Winner";
                break;
        }
        return "ID: " + playerId + " NickName: " + nickName + " Status: " + statusText + " Completed: " + completed;
    }

    public final void setCompleted(String completedStr)
    {
        try
        {
            // An unparsable value leaves completed unchanged, which is 0 if it was never set.
            completed = Integer.parseInt(completedStr);
        }
        catch (Exception ex)
        {
        }
    }

    public final int getCompleted()
    {
        return completed;
    }

    public final void setStatus(String statusStr)
    {
        // The match ignores case, an unknown string leaves status as it was, and a null string
        // would throw.
        String statusUpper = statusStr.toUpperCase();
        if ("ACTIVE".equals(statusUpper))
        {
            status = 1;
        }
        else if ("RETIRED".equals(statusUpper))
        {
            status = 2;
        }
        else if ("WINNER".equals(statusUpper))
        {
            status = 3;
        }
    }

    public final int getStatus()
    {
        return status;
    }
}
