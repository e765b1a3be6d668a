/**
 * Shared static arrays hold each save slot's name, date text and score, all starting as empty
 * strings and zero.
 */
public class SaveInfo 
{
	public static final int SLOT_COUNT=3;
	public static final String FILE_NAME="saveInfo.dat";

	public static String[] names=new String[SLOT_COUNT];
	public static String[] dates=new String[SLOT_COUNT];
	public static int[] scores=new int[SLOT_COUNT];

	static {
		for(int i=0;i<SLOT_COUNT;i++)
		{
			names[i]="";
			dates[i]="";
			scores[i]=0;
		}
	}
}
