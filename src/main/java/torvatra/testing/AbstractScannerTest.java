package torvatra.testing;

import torvatra.logger.Logger;
import torvatra.parser.ParseException;
import torvatra.parser.language.AbstractLanguageScanner;
import torvatra.parser.language.SymbolToken;

/**
 * Scanner Testcase.
 * <p>
 * This class can be used to test simple LL(1) scanners. 
 * <p>
 * The following example can be used: <code>
 * public void assertEquals(int symbolCount, String contentToParse) throws ParseException  {
 *     Scanner scanner = new Scanner(contentToParse);
 *     assertEquals(symbolCount, scanner);
 * }
 * 
 * private void assertEquals(int symbolCount, XMLScanner scanner)  {
 *     int symbols = 0;
 *     SymbolToken token = null;
 *     do  {
 *  token = scanner.nextToken();
 *  if (handleToken(token.getTokenId()))  {
 *      symbols++;
 *  }
 * 
 *     } while (!isEOF(token.getTokenId()));
 * 
 *     assertEquals(symbolCount, symbols);
 * }
 * 
 * private boolean isEOF(int currentToken)  {
 *     return Scanner.TOKEN_EOF == currentToken;
 * }
 * </code>
 *  
 */
public abstract class AbstractScannerTest extends LoggerTestCase
{
    /**
     * Constructor.
     * @param name Testcase name. 
     */
    public AbstractScannerTest(String name)
    {
        // Tests that extend this class pass only a name; logging and the log buffer come from
        // LoggerTestCase.
        super(name);
    }

    /**
     * Check if the expected number of tokens is equal to the number of scanned tokens.
     * @param symbolCount Expected scanned tokens.
     * @param contentToParse Content to scan.
     * @throws ParseException parsing exception.
     */
    public void assertEquals(int symbolCount, String contentToParse) throws ParseException
    {
        // The content is scanned once, and the count is whatever handleToken accepted up to and
        // including the end token.
        assertEquals(symbolCount, scan(contentToParse));
    }

    /**
     * Get scanner to be used.
     * @param content Content to scan.
     * @return scanner.
     */
    protected abstract AbstractLanguageScanner getScanner(String content);

    /**
     * Handle token.
     * <br>If the token should be counted, return <code>true</code>.
     * @param type the token.
     * @return <code>true</code> if the token type should be counted.
     */
    protected abstract boolean handleToken(SymbolToken type);

    /**
     * Returns <code>true</code> if the token is the end symbol (EOL or EOF).
     * @param currentToken Token to test
     * @return <code>true</code> if the token is the end symbol (EOL or EOF).
     */
    protected abstract boolean isEnd(SymbolToken currentToken);
    
    /**
     * Scan for tokens.
     * @param content Content to scan.
     * @return number of parsed tokens.
     * @throws ParseException parsing exception.
     */
    private int scan(String content) throws ParseException
    {
        // A do-while reads at least one token, so empty content still reaches the scanner once and
        // the end token is offered to handleToken before the loop stops.
        int count = 0;
        AbstractLanguageScanner scanner = getScanner(content);
        SymbolToken type;
        do 
        {
            // If the scanner never returns a token that isEnd accepts, this loop does not
            // terminate.
            type = scanner.nextToken();
            if (handleToken(type))
                count++;
        } while (!isEnd(type));

        // Logged after the loop, so type is the end token and the data is whatever the scanner
        // holds at that point.
        getLogger().debug("  +data:" + scanner.getCurrentData() + "/" + type);
        return count;
    }

    /**
     * Get logger to log messages.
     * @return logger.
     */
    protected abstract Logger getLogger();
}
