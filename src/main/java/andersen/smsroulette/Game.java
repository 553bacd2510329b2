package andersen.smsroulette;

/**
 * One game as the server last reported it. challenge is the dare SMS text of the current level.
 */
public final class Game
{
    public String id;
    public String challenge;
    int level;
    int status;

    public int getLevel()
    {
        return level;
    }

    /**
     * 0 before the first level, 1 while it is played, 3 when it is done and the next may start.
     */
    public int getStatus()
    {
        return status;
    }
}
