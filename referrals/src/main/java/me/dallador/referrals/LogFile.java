/*
 * Keeps a plain-text log whose first line is a header and whose entries each begin with "[". Every
 * append rereads the file through load, then rewrites it whole: the header, the entries load kept,
 * then the new line. While inactive, every add method does nothing. Log turns a millisecond time
 * into a bracketed timestamp prefix for a message.
 */
package me.dallador.referrals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogFile 
{
	private File logfile = null;
	private String header = null;
	/**
	 * Entries read by the last load; null until load first succeeds.
	 */
	private List<String> logs;
	private boolean active = true;
	
	
	public LogFile(File logfile)
	{
		// The default header only shows the entry layout; nothing parses it, since load skips the
		// first line whatever it holds.
		this(logfile, "[dd/MM/yyyy HH:mm:ss] Message");
	}
	
	/**
	 * Writes the header only when the file is new. An existing file keeps its contents, though its
	 * first line is replaced by this header on the next append.
	 */
	public LogFile(File logfile, String header)
	{
		this.logfile = logfile;
		this.header = header;
		
		if(!logfile.exists())
		{
			try 
			{
				logfile.createNewFile();
				
				FileWriter fileWriter = new FileWriter(logfile.getAbsolutePath());
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				
				bufferedWriter.write(header);
				bufferedWriter.newLine();
				bufferedWriter.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}	
		}
	}
	
	public void setActive(boolean active)
	{
		this.active = active;
	}
	
	public void load()
	{
		FileReader fr;
		try 
		{
			fr = new FileReader(this.getLogFile().getAbsolutePath());
			BufferedReader br = new BufferedReader(fr);
			
			// Skips the header line. Of the remaining lines only those starting with "[" are kept,
			// so any other line disappears at the next rewrite, including raw messages added
			// without that prefix.
			br.readLine();
			logs = new ArrayList<String>();
			
			String line = "";
			
			while((line = br.readLine()) != null)
			{
				if(line.startsWith("["))
				{
					logs.add(line);
				}
			}
			
			br.close();
		} 
		catch (FileNotFoundException ex) 
		{
			ex.printStackTrace();
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	public void addLog(String message)
	{
		if(active)
			addLog(new Date().getTime(), message);
	}

	public void addLog(long time, String message)
	{
		if(active)
		{
			Log log = new Log(time, message);
			
			addRaw(log.getString());
		}

	}
	
	public void addRaw(String message)
	{
		if(active)
		{
			// Reloading first keeps every entry already on disk, because the FileWriter below
			// truncates the file before anything is written.
			this.load();
			
			List<String> lines = this.getLogs();
			try 
			{
				
				FileWriter fileWriter = new FileWriter(this.getLogFile().getAbsolutePath());
				BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(header);
				bufferedWriter.newLine();
				
				for(String l : lines)
				{
					bufferedWriter.write(l);
					bufferedWriter.newLine();
				}
				
				bufferedWriter.write(message);
				bufferedWriter.newLine();
	
				bufferedWriter.close();
			} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
			}	
		}
	}

	public File getLogFile()
	{
		return logfile;
	}
	
	public List<String> getLogs()
	{
		return logs;
	}
	
	public class Log
	{
		private long time;
		private String message;
		public Log(long time, String message)
		{
			this.message = message;
			this.time = time;
		}
		public String getString()
		{
			return this.getTimeString() + this.message;
		}
		public String getTimeString()
		{
			// The pattern gives day/month/year and 24-hour time. The trailing space separates the
			// timestamp from the message in getString.
			return "[" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(this.time)) + "] ";
		}
	}
}
