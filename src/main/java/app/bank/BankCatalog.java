/*
 * Holds two static string arrays for banks: BANK_NAMES lists display names and BANK_CODES lists
 * short codes. The class is abstract and has no other members.
 */
package app.bank;

/*
    Name:           abstract class
    Description:    list with banks
*/
public abstract class BankCatalog
{
    //bank names
    public static final String[] BANK_NAMES = new String[]{"SANTANDER","HSBC","BANORTE","AFIRME","BAJIO","INBURSA","AZTECA",
            "IXE","SCOTIA BANK","MULTIVA","BANCOMER","BANREGIO","MIFEL","CENTRO DE PAGOS"};

    public static String[] BANK_CODES = new String[]{"A","\u001cB","\u001cC","\u001cD","\u001cE",
            "\u001cF","\u001cG","\u001cH","\u001cI","\u001cJ","\u001cK","\u001cL","E"};
}
