/*
 * Reads a whole classpath resource into a byte array sized by available() and decodes it as UTF-8,
 * returning it as one string, one chosen line or an array of lines. Line parsing expects CR LF
 * endings. Each method is synchronized and swallows any exception, so a missing resource gives
 * null or leaves the target unchanged.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class ResourceLoader {
   public synchronized String readResourceText(String path) {
      String text = null;
      try {
         InputStream stream;
         int length;
         byte[] data = new byte[length = (stream = this.getClass().getResourceAsStream(path)).available()];
         new DataInputStream(stream).readFully(data);
         text = new String(data, 0, length, "UTF-8");
         stream.close();
      } catch (Exception e) {
      }

      return text;
   }

   public synchronized String readResourceLine(String path, int lineNumber) {
      int currentLine = 0;
      int lineStart = 0;
      int lineLength = 0;
      String result = null;
      try {
         InputStream stream;
         byte[] data = new byte[(stream = this.getClass().getResourceAsStream(path)).available()];
         new DataInputStream(stream).readFully(data);
         stream.close();

         for(int pos = 0; pos < data.length; ++pos) {
            if (data[pos] == '\n') {
               // A line feed that ends the data closes the final line, so it is kept.
               if (currentLine == lineNumber || pos == data.length - 1) {
                  break;
               }

               ++currentLine;
               lineStart = pos + 1;
               lineLength = 0;
            } else {
               ++lineLength;
            }
         }

         // the last counted byte is the carriage return before the line feed
         return new String(data, lineStart, lineLength - 1, "UTF-8");
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * The first byte of each line is counted but never tested, so a bare LF there does not end the
    * line. A final line without an LF is not stored, and more lines than target holds stop the
    * loop through the caught exception.
    */
   public synchronized void readResourceLines(String[] target, String path) {
      try {
         InputStream stream;
         int length;
         byte[] data = new byte[length = (stream = this.getClass().getResourceAsStream(path)).available()];
         new DataInputStream(stream).readFully(data);
         int lineCount = 0;
         int lineStart = 0;
         int lineLength = 0;

         for(int pos = 0; pos < length; ++pos) {
            if (pos == lineStart) {
               ++lineLength;
            } else {
               ++lineLength;
               if (data[pos] == 10) {
                  // length minus 2 drops the CR LF line ending
                  target[lineCount] = new String(data, lineStart, lineLength - 2, "UTF-8");
                  lineStart += lineLength;
                  lineLength = 0;
                  ++lineCount;
               }
            }
         }

         stream.close();
         System.gc();
      } catch (Exception e) {
      }

   }
}
