package torvatra.logger.logtracer.view;

import torvatra.pattern.vo.type.AbstractType;

/**
 * Type list for the log panel.
 * <ul>
 *   <li>SOCKET - The socket log server implementation</li>
 *   <li>FILE - The log file parser</li>
 * </ul>
 */
public class LogPanelType extends AbstractType
{
    private static final long serialVersionUID = 3257568390934442552L;

    /**
     * These ids must match the cases in toString.
     */
    public static final LogPanelType SOCKET = new LogPanelType(10);

    public static final LogPanelType FILE = new LogPanelType(20);

    private LogPanelType(int typeId)
    {
        super(typeId);
    }

    @Override
    public String toString()
    {
        // Maps the two known ids to names. Any other id falls back to getTypeAsString.
        switch (getType())
        {
            case 10:
                return "SOCKET";
            case 20:
                return "FILE";
        }
        return getTypeAsString();
    }
}
