/*
 * Contract for file writers: open a file, write objects as text, close it.
 */
package jp.nortara.lib.textWriter;

import java.io.File;
import java.io.IOException;

public interface Writer {
	public void      close();

	public File      getFile();

	public void      open(File file) throws IOException;

	public void      write(Object contents) throws IOException;
}
