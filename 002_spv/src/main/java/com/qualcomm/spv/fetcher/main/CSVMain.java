/*
 * Command-line entry point that turns its arguments into per-server capture settings and then runs
 * one of four actions: open the GUI, capture data, save each server's channel listing, or merge a
 * saved run's sampled output into one time-correlated file. processOptions must run first. It
 * fills serverConfig, one ServerInfo per -server option, with channel ids, channel names and group
 * paths, and builds runInfoList with one RunInfo per server at the same index. For a capture,
 * captureData gets each server's channel list, adds channels matched by group, and configures the
 * entries by id or by name. It then samples for the collection time and writes the run
 * description, a run index entry and statistics into a new timestamped workspace directory. A
 * shutdown hook and the shared isRunning flag let an interrupt end the wait early, while holding
 * JVM exit until those files are written.
 */
package com.qualcomm.spv.fetcher.main;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.ChannelEntryList;
import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.FetcherConstants;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunIndex;
import com.qualcomm.spv.fetcher.RunIndexEntry;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.capture.ChannelControl;
import com.qualcomm.spv.fetcher.capture.ChannelListWriter;
import com.qualcomm.spv.fetcher.capture.csv.CSVControlListener;
import com.qualcomm.spv.fetcher.capture.stats.SimpleCSVStatsWriter;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;
import com.qualcomm.spv.fetcher.gui.MainFrame;
import com.qualcomm.spv.fetcher.pqm.CorrelationFilter;
import com.qualcomm.spv.fetcher.util.JarUtils;
import com.qualcomm.spv.fetcher.util.PathGenerator;
import com.qualcomm.spv.fetcher.xudas.XudasControlListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVMain {
	/**
	 * Seconds to sample for. It is set by -collection-time, copied into runInfoList as the
	 * duration, and used by captureData as the wait timeout.
	 */
	public int collectionTime = FetcherConstants.DEFAULT_COLLECTION_TIME;
	/**
	 * One of the ACTION_ values. processOptions exits with status 1 for any other first argument
	 * that does not start with "-".
	 */
	public String action = ACTION_GUI;
	/**
	 * Run to correlate. LATEST picks the last run index entry. captureData overwrites it with the
	 * new run's timestamp name.
	 */
	public String runId = LATEST;
	/**
	 * processOptions only switches this to the xudas format. Any other -output value leaves the
	 * default.
	 */
	public String outputFormat = FetcherConstants.DEFAULT_OUTPUT_FORMAT;
	public boolean correlateCSV = FetcherConstants.DEFAULT_CORRELATE_CSV;

	/**
	 * Built in processOptions with one RunInfo per serverConfig entry, in the same order. The GUI,
	 * list and capture actions all use this list.
	 */
	private RunInfoList runInfoList;
	
	/**
	 * Selection for one -server option. channels holds "id:function" strings, channelNames holds
	 * plain names, and groups holds colon-separated group paths such as "*:Video".
	 */
	class ServerInfo {
		String location;
		HashSet<String> channels = new HashSet<String>();
		HashSet<String> groups = new HashSet<String>();
		HashSet<String> channelNames = new HashSet<String>();
	}

	/**
	 * Servers in command-line order. -channels, -channel-names, -groups and positional channel
	 * arguments attach to the last entry, so their order relative to -server matters.
	 */
	public ArrayList<ServerInfo> serverConfig = new ArrayList<ServerInfo>();
	
	public CSVMain() {
		runInfoList = new RunInfoList();
	}
	
	/**
	 * Prints the version line, actions, options with their defaults, and example command lines to
	 * standard output, built from the constants below.
	 */
	public void showUsage() {
		System.out.println( Messages.APPTITLE + " " + JarUtils.getExtensionVersion( "com.qualcomm.spv.fetcher" ));
		System.out.println( Messages.COPYRIGHT );
		System.out.println( "" );
		System.out.println( "\nUSAGE:" );
		System.out.println( 
			"    " + FetcherConstants.APPNAME
		  + " <action> [options] [channelId[:function] ...]" )
		  ;
		System.out.println( "\nACTIONS:" );
		System.out.println( "    " + ACTION_GUI + " (default)" );
		System.out.println( "        Shows the GUI" );
		System.out.println( "        Suggested Options: " + OPT_SERVER_ADDRESS + " " + OPT_WORKSPACE);
		System.out.println( "    " + ACTION_CAPTURE );
		System.out.println( "        Captures data from the server" );
		System.out.println( "        Suggested Options: " + OPT_SERVER_ADDRESS + " " + OPT_CHANNEL_LIST + " " + OPT_GROUP_LIST + " " + OPT_COLLECTION_TIME + " " + OPT_WORKSPACE );
		System.out.println( "    " + ACTION_CORRELATE_CSV );
		System.out.println( "        Combine the sampled output into a single time corrlated file" );
		System.out.println( "        Suggested Options: " + OPT_WORKSPACE + " " + OPT_TIMESTAMP_PRECISION);
		System.out.println( "    " + ACTION_LIST );
		System.out.println( "        Saves the channel listing to the workspace file channels.csv" );
		System.out.println( "        Suggested Options: " + OPT_SERVER_ADDRESS + " " + OPT_WORKSPACE );
		System.out.println( "\nOPTIONS:" );
		System.out.println( "    " + OPT_SERVER_ADDRESS + EQUALS + FetcherConstants.DEFAULT_SERVER_ADDRESS );
		System.out.println( "        server address in the form hostname:port (repeatable)" );
		System.out.println( "    " + OPT_CHANNEL_LIST + EQUALS + "channelId[:function],..." );
		System.out.println( "        comma separated list of channels for last " + OPT_SERVER_ADDRESS + " (repeatable)" );
		System.out.println( "    " + OPT_CHANNEL_NAME_LIST + EQUALS + "names,..." );
		System.out.println( "        comma separated list of channel names for last " + OPT_SERVER_ADDRESS + " (repeatable)" );
		System.out.println( "    " + OPT_GROUP_LIST + EQUALS + "group,..." );
		System.out.println( "        comma separated list of groups for last " + OPT_SERVER_ADDRESS + " (repeatable)." );
		System.out.println( "        Raw function asssumed.  Opions " + OPT_GROUP_LIST + " and " + OPT_CHANNEL_LIST + " may be combined.");
		System.out.println( "        Groups with sub groups are sparated by a colon (" + COLON + ").  All by the last"); 
		System.out.println( "        group can be replaced with an asterisks (" + ASTERISKS + ") to indicate all groups.");
		System.out.println( "          For eample " + OPT_GROUP_LIST + EQUALS + "*" + COLON + "Video" );
		System.out.println( "    " + OPT_COLLECTION_TIME + EQUALS + FetcherConstants.DEFAULT_COLLECTION_TIME);
		System.out.println( "        seconds to collect for");
		System.out.println( "    " + OPT_WORKSPACE + EQUALS + FetcherConstants.DEFAULT_WORKSPACE);
		System.out.println( "        directory to put output files in");
		System.out.println( "    " + OPT_OUTPUT_FORMAT + EQUALS + FetcherConstants.DEFAULT_OUTPUT_FORMAT);
		System.out.println( "        supported output formats are xudas, csv");
		System.out.println( "    " + OPT_TARGET_SIZE );
		System.out.println( "        number of time intervals in a second for statisical sampling");
		System.out.println( "    " + OPT_TIMESTAMP_PRECISION + EQUALS + FetcherConstants.DEFAULT_TIMESTAMP_PRECISION);
		System.out.println( "        number of decimal places in time stamps");
		System.out.println( "    " + OPT_SAMPLING_INTERVAL_MS + EQUALS + FetcherConstants.DEFAULT_SAMPLING_INTERVAL_MS);
		System.out.println( "        milliseconds between data queries");
		System.out.println( "    " + OPT_RUN_ID + EQUALS + LATEST );
		System.out.println( "        the id of the run to use");
		System.out.println( "    " + OPT_SERVER_SALT + EQUALS + FetcherConstants.DEFAULT_SERVER_SALT );
		System.out.println( "        the session's salt");
		System.out.println( "    " + OPT_HELP );
		System.out.println( "        shows this help" );
		
		System.out.println( "\nEXAMPLES:" );		
		System.out.println( 
				  DD 
				+ FetcherConstants.APPNAME 
				+ SPACE 
				+ ACTION_CAPTURE 
				+ SPACE 
				+ OPT_SERVER_ADDRESS 
				+ EQUALS 
				+ "127.0.0.1:8000" 
				+ SPACE
				+ OPT_COLLECTION_TIME
				+ EQUALS
				+ 60
				+ SPACE
				+ "cx_1"
				+ SPACE
				+ "cx_2"
				+ COLON
				+ "mean"
				);
		System.out.println( 
				  DD 
				+ FetcherConstants.APPNAME 
				+ SPACE 
				+ ACTION_CAPTURE 
				+ SPACE 
				+ OPT_SERVER_ADDRESS 
				+ EQUALS 
				+ "127.0.0.1:8000" 
				+ SPACE
				+ QUOTE 
				+ OPT_GROUP_LIST 
				+ EQUALS
				+ "System Overview"
				+ QUOTE
				+ SPACE
				+ OPT_COLLECTION_TIME
				+ EQUALS
				+ 60
				);
		System.out.println( 
				  DD 
				+ FetcherConstants.APPNAME 
				+ SPACE 
				+ ACTION_CAPTURE 
				+ SPACE 
				+ OPT_SERVER_ADDRESS 
				+ EQUALS 
				+ "127.0.0.1:8000"
				+ SPACE
				+ OPT_CHANNEL_LIST
				+ EQUALS
				+ "cx_1"
				+ COMMA
				+ "cx_43"
				+ SPACE
				+ OPT_SERVER_ADDRESS
				+ EQUALS
				+ "othersever:8000"
				+ SPACE
				+ OPT_CHANNEL_LIST
				+ EQUALS
				+ "cx_1"
				+ COMMA
				+ "cx_2"
				+ SPACE
				+ OPT_COLLECTION_TIME
				+ EQUALS
				+ 60
				);
		System.out.println(
				  DD
				+ FetcherConstants.APPNAME
				+ SPACE
				+ ACTION_LIST
				+ SPACE
				+ OPT_SERVER_ADDRESS
				+ EQUALS
				+ "127.0.0.1:8000"
				);
		System.out.println(
				  DD
				+ FetcherConstants.APPNAME
				+ SPACE
				+ ACTION_CORRELATE_CSV
				);
	}
	


	/**
	 * Reads an optional leading action, then "-name=value" options, then positional channel ids.
	 * Any error prints a message and exits the JVM instead of returning. The result is
	 * serverConfig plus a runInfoList whose entries start with id and name both set to the text
	 * given.
	 */
	public void processOptions( String[] args) {
		int optind = 0;
		if ( args.length != 0 ) {
			 // Only a first argument without a leading dash is taken as the action. With no
			 // arguments, the action stays ACTION_GUI.
			 if ( !args[0].startsWith( "-" ) )
			 {
				 optind = 1;
				 action = args[0];
				 if ( !action.equals( ACTION_CAPTURE ) && !action.equals( ACTION_GUI ) && !action.equals( ACTION_LIST ) && !action.equals( ACTION_CORRELATE_CSV ))
				 {
					System.err.println( "Unknown action. Try " + OPT_HELP + " for help." );
					System.exit( 1 );
				 } 
			 }
		}
				
		// Option parsing stops at the first argument without a dash. Everything after it is read
		// as a channel, even text that looks like an option.
		while ( optind < args.length && args[optind].startsWith("-") )
		{
			String opt = args[optind];
			String optopt = null;
			int charIndex = opt.indexOf( EQUALS );
			
			// The split is at the first "=". "-collection-time=60" gives opt "-collection-time"
			// and value "60", while "-salt=a=b" gives value "a=b". A bare "-h" keeps a null value.
			if ( charIndex > 0 ) {
				optopt = opt.substring( charIndex + 1, opt.length() );
				opt = opt.substring( 0, charIndex );
			}
		
			try 
			{
				if ( opt.equals( OPT_WORKSPACE ) ) {
					if ( optopt == null ) {
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					FetcherConfig.setWorkspace( optopt );
				} else if ( opt.equals( OPT_TIMESTAMP_PRECISION ) ) {
					if ( optopt == null ) {
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					FetcherConfig.setTimestampPrecision( Integer.parseInt( optopt ) );
				} 
				else if ( opt.equals( OPT_TARGET_SIZE ) ) {
					if ( optopt == null ) {
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					FetcherConfig.setTargetSize( Integer.parseInt( optopt ) );
				}
				else if ( opt.equals( OPT_COLLECTION_TIME ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					collectionTime = Integer.parseInt( optopt );
				} else if ( opt.equals( OPT_SAMPLING_INTERVAL_MS ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					FetcherConfig.setSamplingInterval( Integer.parseInt( optopt ) );
				} else if ( opt.equals( OPT_SERVER_ADDRESS ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					// Each -server option adds a new server, even when the same address repeats.
					// Later channel and group options go to it.
					ServerInfo conf = new ServerInfo();
					conf.location = optopt;
					serverConfig.add( conf );
				} else if ( opt.equals( OPT_CHANNEL_LIST ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					// A channel list given before any -server attaches to a server at the default
					// address. A later -server option then starts a second, separate server.
					if ( serverConfig.size() == 0 ) { // handle is not server so add a defualt
						ServerInfo info = new ServerInfo();
						info.location = FetcherConstants.DEFAULT_SERVER_ADDRESS;
						serverConfig.add( info );
					}
					ServerInfo lastServer = serverConfig.get( serverConfig.size() - 1 );
					// Ids without a function get ":raw", so "cx_1,cx_2:mean" stores "cx_1:raw" and
					// "cx_2:mean". The stored form is what addChannelsFromGroups and
					// setIdsFromNames test with contains.
					StringTokenizer st = new StringTokenizer( optopt, COMMA );
					while(st.hasMoreTokens()) {
						String tok = st.nextToken();
						if ( tok.length() > 0 ) {
							if ( tok.lastIndexOf( COLON ) < 0 ) {
								lastServer.channels.add( tok + COLON +  "raw" );
							} else {
								lastServer.channels.add( tok );
							}
						}
					}
				} else if ( opt.equals( OPT_CHANNEL_NAME_LIST ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					if ( serverConfig.size() == 0 ) { // handle is not server so add a defualt
						ServerInfo info = new ServerInfo();
						info.location = FetcherConstants.DEFAULT_SERVER_ADDRESS;
						serverConfig.add( info );
					}
					// Names are kept as given, without a function suffix. That is how
					// setIdsFromNames later tells them apart from ids in the channels set.
					ServerInfo lastServer = serverConfig.get( serverConfig.size() - 1 );
					StringTokenizer st = new StringTokenizer( optopt, COMMA );
					while(st.hasMoreTokens()) {
						String tok = st.nextToken();
						if ( tok.length() > 0 )
							lastServer.channelNames.add( tok );
					}
				} else if ( opt.equals( OPT_GROUP_LIST ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					if ( serverConfig.size() == 0 ) { // handle is not server so add a defualt
						ServerInfo info = new ServerInfo();
						info.location = FetcherConstants.DEFAULT_SERVER_ADDRESS;
						serverConfig.add( info );
					}
					// Group paths are stored unparsed and matched against the server's channel
					// list only in captureData, through addChannelsFromGroups.
					ServerInfo lastServer = serverConfig.get( serverConfig.size() - 1 );
					StringTokenizer st = new StringTokenizer( optopt, COMMA );
					while(st.hasMoreTokens()) {
						String tok = st.nextToken();
						if ( tok.length() > 0 )
							lastServer.groups.add( tok );
					}
				} else if ( opt.equals( OPT_RUN_ID ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					runId = optopt; 
				} else if ( opt.equals( OPT_SERVER_SALT ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					FetcherConfig.setServerSalt( optopt );
				} else if ( opt.equals( OPT_OUTPUT_FORMAT ) ) {
					if ( optopt == null ) {					
						System.err.println( "Option " + opt + " requires a value." );
						System.exit( 1 );
					}
					// Values other than the xudas format are accepted silently, and the output
					// stays at its current value.
					if ( optopt.equals( FetcherConstants.XUDAS_OUTPUT_FORMAT ) ) 
						outputFormat = FetcherConstants.XUDAS_OUTPUT_FORMAT;
				} else if ( opt.equals( OPT_HELP ) ) {
					showUsage();
					System.exit( 0 );
				} else {
					System.err.println( "Unknown option " + opt + ". Try " + OPT_HELP + " for help." );
					System.exit( 1 );
				}
				
			} 
			catch (NumberFormatException nfe) {
				System.err.println( "Option " + opt + " value '" + optopt + "' is not a number" );
				System.exit( 1 );
			}
			optind++;
		}
		
		// Uses the final collectionTime, so the last -collection-time given wins.
		runInfoList.setDuration( collectionTime );
		// Guarantees at least one server, so the positional channels below and the capture loop
		// always have an entry.
		if ( serverConfig.size() == 0 ) { // handle is not server so add a defualt
			ServerInfo info = new ServerInfo();
			info.location = FetcherConstants.DEFAULT_SERVER_ADDRESS;
			serverConfig.add( info );
		}
		ServerInfo lastServer = serverConfig.get( serverConfig.size() - 1 );
		// Positional channels get the same ":raw" default as -channels and all go to the last
		// server.
		while( optind < args.length) {
			if ( args[optind].lastIndexOf( COLON ) < 0 ) {
				lastServer.channels.add( args[optind] + COLON +  "raw" );
			} else { 
				lastServer.channels.add( args[optind] );
			}
			optind++;
		}
		// runInfoList is sized to serverConfig, so index i in one matches index i in the other.
		// captureData relies on this pairing.
		runInfoList.resize( serverConfig.size() );
		for ( int srvIdx = 0; srvIdx < serverConfig.size(); srvIdx++ ) {
			ServerInfo srv = serverConfig.get( srvIdx );
			RunInfo runInfo = runInfoList.get( srvIdx );
			runInfo.setLocation( srv.location );
			HashSet<String> channels = srv.channels;
			// When any channel names are given, entries are built from the ids and the names. A
			// named entry carries its name as its id until setIdsFromNames looks the id up.
			if ( srv.channelNames.size() > 0 ) {
				// A copy, so srv.channels keeps only "id:function" strings. captureData checks its
				// size, and setIdsFromNames tests membership in it.
				channels = new HashSet<String>( srv.channels );
				channels.addAll( srv.channelNames );  // we will match these later after we get the channel names from the server
			}
			// HashSet iteration order decides the entry order, not the command-line order.
			for ( String channel : channels ) {
				String function = "raw";
				// parse the channel list
				int colonPos = channel.lastIndexOf( COLON );
				// Splits at the last colon only when text follows it. "cx_2:mean" becomes id
				// "cx_2" with function "mean". A name such as "Load" stays whole with function
				// raw. A token ending in a colon keeps the colon in its id.
				if ( colonPos > 0 && colonPos + 1 < channel.length() ) {
					function = channel.substring( colonPos + 1, channel.length() );
					channel = channel.substring( 0, colonPos );
				}
				ChannelEntry entry = new ChannelEntry();
				entry.setId( channel ); 	
				entry.setName( channel ); // these are filled in later			
				entry.setFunction( function );
				runInfo.getEntryList().add( entry );
			}
			
		}
	}
	
	/**
	 * For each group path in serverInfo.groups, adds a raw entry for every server channel whose
	 * groups include a matching path. Channels already selected as "id:raw" are skipped.
	 * allChannels holds JSON objects with "id" and "groups" keys, as read through JsonObjectModel.
	 */
	@SuppressWarnings("unchecked")
	void addChannelsFromGroups( ArrayList<Object> allChannels, RunInfo runInfo, ServerInfo serverInfo) {
		ArrayList<String> query = new ArrayList<String> ();
		ArrayList<Object> currentGroup;
		// One reusable holder lets a scalar group entry be compared like a one-level path without
		// allocating for each entry.
		ArrayList<Object> oneItemArray = new ArrayList<Object>();
		oneItemArray.add( "" );
		for( String group : serverInfo.groups )
		{
			int matchesFound = 0;
			query.clear();
			// "*:Video" becomes the query ["*", "Video"], one element per level.
			StringTokenizer st = new StringTokenizer( group, COLON );
			while(st.hasMoreTokens()) {
				String tok = st.nextToken();
				if ( tok.length() == 0 )
					query.add( "*" ); // instead of just skipping add a * so that an empty group will match all
				else
					query.add( tok );
			}
			
			// A group made only of colons has no tokens and matches nothing.
			if ( query.size() == 0 ) 
				continue;
			
			for ( Object channelData : allChannels ) {
				try {
					Map<String, Object> channelInfo =  JsonObjectModel.objectValue( channelData );
					ArrayList<Object> groups = JsonObjectModel.arrayValue( channelInfo.get("groups") );
					// A channel can list several groups. The "id:raw" added below stops a second
					// matching group from adding it again.
					for( Object groupEntry : groups ) {
						
						// A nested array is a path of subgroups. Anything else is a top-level
						// group name, compared as a path of length one.
						if (groupEntry instanceof ArrayList<?> ) {
							currentGroup = JsonObjectModel.arrayValue(groupEntry);
						} else {
							currentGroup = oneItemArray;
							oneItemArray.set( 0,  groupEntry.toString() );
						}
						if ( compareGroupArrays( query, currentGroup  )) {
							String id = channelInfo.get("id").toString();
							// Only a raw selection blocks a group match. A channel given as
							// "cx_2:mean" still gets an extra raw entry from its group.
							if ( serverInfo.channels.contains(id + COLON + "raw"))
								continue;
							
							ChannelEntry entry = new ChannelEntry();
							entry.setId( id ); 	
							entry.setFunction( "raw" );
							runInfo.getEntryList().add( entry );
							// This records the match so later groups, or another group entry of
							// the same channel, do not add it twice. It also makes srv.channels
							// non-empty, which captureData uses to choose between id and name
							// matching.
							serverInfo.channels.add(id + COLON + "raw");
							matchesFound++;
						}
					}
				}
				catch( JsonTypeException e ) {
					// A malformed channel object is logged and skipped, and the remaining channels
					// are still checked.
					logger.error("Error while parsing channel list ", e );
				}				
			}
			logger.info( "Found " + matchesFound + " channels for group '" + group +"'" );
		}
	}

	/**
	 * Gives each entry built from a -channel-names name, that is each entry that is not in
	 * srv.channels as "id:function", the id of the server's channel of that name.
	 */
	void setIdsFromNames( ArrayList<Object> allChannels, RunInfo runInfo, ServerInfo serverInfo) {
		// The outer loop is over server channels, so every entry whose current id equals a server
		// channel's name gets that channel's id. For example, entry "CPU Load" with server channel
		// {name "CPU Load", id "cx_7"} becomes id cx_7.
		for ( Object channelData : allChannels ) {
			try {
				Map<String, Object> channelInfo = JsonObjectModel.objectValue( channelData );
				for ( ChannelEntry entry : runInfo.getEntryList() ) {
					if ( entry.getId().equals( channelInfo.get("name") )
							&& !serverInfo.channels.contains( entry.getId() + COLON + entry.getFunction() ) )
						entry.setId( channelInfo.get("id").toString() );
				}
			}
			catch( JsonTypeException e ) {
				logger.error("Error while parsing channel list ", e );
			}
		}
	}

	/**
	 * True when both paths have the same length and each level matches case-insensitively. A "*"
	 * matches any level except the last. Query ["*","Video"] against ["Audio","video"] matches.
	 * Against ["Video"] it fails on length. Against ["Audio","Stats"] it fails at the last level.
	 */
	boolean compareGroupArrays(ArrayList<String> query, ArrayList<Object> group) {
		if ( query.size() != group.size() )
			return false; // easy no match
		
		for ( int i = 0; i < query.size(); i++ ) {
			String a = query.get(i);
			String b = group.get(i).toString();
			if ( ! a.equalsIgnoreCase(b) ) {
				 // The last level is never a wildcard, so "Video:*" matches only a group named
				 // literally "*".
				 if ( i >= query.size() - 1 || !a.equals( ASTERISKS ) )
					 return false;
			}
		}
		return true;
	}
	
	/**
	 * processOptions runs before any logging, so a bad argument exits before the version banner is
	 * logged. The capture and correlate actions end the JVM here. The gui and list actions return
	 * 0.
	 */
	public int localMain( String[] args ) throws FetcherException, IOException {
		processOptions( args );
		
		long maxBytes = Runtime.getRuntime().maxMemory();
		
		logger.info( Messages.APPTITLE + " " + JarUtils.getExtensionVersion( "com.qualcomm.spv.fetcher" ));
		logger.info( Messages.COPYRIGHT );
		// maxMemory is in bytes. Two divisions by 1024 give whole megabytes, rounded down.
		logger.info( "Max memory: " + ( maxBytes/1024/1024 ) + "M" );
		
		if ( action.equals( ACTION_CAPTURE ) ) {
			System.exit( captureData() );
		} else if ( action.equals( ACTION_GUI ) ) {
			launchGUI();
		} else if ( action.equals( ACTION_LIST ) ) {
			fetchChannelList();	
		} else if ( action.equals( ACTION_CORRELATE_CSV ) ) {
			correlateData();
			System.exit( 0 );
		}
		return 0;
	}
	
	/**
	 * Picks a run from the workspace run index, loads its run description, and passes it to
	 * CorrelationFilter. The filter writes the correlated file inside the run's directory. Every
	 * failure exits with status 1, and success exits with 0.
	 */
	public void correlateData()
	{
		String runDirName = null;
		RunIndex ri = new RunIndex( FetcherConfig.getWorkspace() + "/" + FetcherConstants.DEFAULT_RUN_INDEX_FILENAME ); 
		ArrayList<RunIndexEntry> indexEntries = ri.getAllEntries();
		if ( indexEntries.isEmpty() ) {
			logger.error( "There are no runs in the workspace " + FetcherConfig.getWorkspace() );
			System.err.println( "There are no runs in the workspace." );
			System.exit(1);
		}
		
		// find the run id to use
		if ( ! runId.equals( LATEST ) ) { 
			// The search runs from the end of the index, so if an id appears twice, the later
			// entry wins.
			for( int i = indexEntries.size() - 1; i >= 0; i-- ) {
				if ( indexEntries.get( i ).getId().equals( runId )) {
					runDirName = indexEntries.get( i ).getDirName();
					break;
				}
			}
			if ( runDirName == null ) {
				logger.error( "Run [" + runId + "] not found in workspace " + FetcherConfig.getWorkspace() );
				System.err.println( "Run [" + runId + "] not found" );
				System.exit( 1 );
			}
		} else { // just take the last one
			// "latest" means the last entry in the index, which captureData appends to after each
			// run.
			runDirName = indexEntries.get( indexEntries.size() - 1).getDirName();
		}
		
		// load the run
		File runDir = new File( FetcherConfig.getWorkspace() + "/" + runDirName );
		File runFile = new File( runDir.getAbsolutePath() + "/" + FetcherConstants.DEFAULT_RUN_INFO_FILENAME );
		// A local list loaded from disk. The options-built runInfoList field is not used here.
		RunInfoList runInfoList = new RunInfoList();
		try {
			runInfoList.loadFile( runFile.getAbsolutePath() );
		}
		catch( Exception e ) {
			logger.warn( "Could not load run info from " + runFile.getAbsolutePath(), e );
			System.err.println( "Could not load " + runFile.getAbsolutePath() );
			System.exit( 1 );
		}
			
		File outputFile = new File( runDir.getAbsolutePath() + "/" + FetcherConstants.DEFAULT_CORRELATED_FILENAME );
		CorrelationFilter filter = new CorrelationFilter();
		// Timestamps in the correlated file use the -timestamp-precision value.
		filter.setup( runDir.getAbsolutePath(), runInfoList, outputFile.getAbsolutePath(), FetcherConfig.getTimestampPrecision() );
		filter.run();
		System.out.println( "Output: " + outputFile.getAbsolutePath() );
		System.exit( 0 );
	}
	
	/**
	 * Hands the options-built run list, with its servers and channels, to the MainFrame singleton
	 * before starting it.
	 */
	public void launchGUI() {

		MainFrame.Instance().setRunInfoList( runInfoList );
		MainFrame.Instance().start();

	}

	/**
	 * Creates the workspace if needed and writes the channel listing for every server in
	 * runInfoList, using the session salt. A write failure exits with status 1.
	 */
	public int fetchChannelList() throws FetcherException, IOException {
		PathGenerator.mkdirs( FetcherConfig.getWorkspace() );
		String outputFile = FetcherConfig.getWorkspace() + "/" + FetcherConstants.DEFAULT_CHANNELIST_FILENAME;
		if ( ! ChannelListWriter.writeFile( outputFile, runInfoList, FetcherConfig.getServerSalt() ) ) {
			System.exit( 1 );
		}
		return 0;			
	}

	/**
	 * Runs one timed capture into a new workspace directory named after the start time. The steps
	 * are: attach an output listener, resolve the channel entries against each server, sample
	 * until the time runs out or the JVM is interrupted, then save the run description, the index
	 * entry and the statistics. It returns 1 on failure, and the finally block always releases the
	 * shutdown hook.
	 */
	public int captureData() throws FetcherException {
		ShutdownHook shutdownHook = new ShutdownHook();
		int totalEntryCount;
		
		try {

			SimpleCSVStatsWriter statsWriter;
			Date now = new Date();
			// Each capture gets a fresh timestamp name. The same string serves as the run id,
			// directory name and index label.
			runId = PathGenerator.generateTimestampName(now);
			String runDirName = runId;
			String outputDir = FetcherConfig.getWorkspace() + "/" + runDirName;
			String saltCode = FetcherConfig.getServerSalt();
			PathGenerator.mkdirs(outputDir);
			// Shared by all servers. The riIndex passed below selects which RunInfo, and so which
			// server location, is queried.
			ChannelControl control = new ChannelControl(runInfoList, saltCode );
			// The xudas listener is used only when -output chose it. The CSV listener is used
			// otherwise and also takes the timestamp precision.
			if ( outputFormat.equals(FetcherConstants.XUDAS_OUTPUT_FORMAT))
			{
				XudasControlListener outputListener = new XudasControlListener();
				outputListener.setPath(outputDir);
				control.addListener(outputListener);
			}
			else
			{
				CSVControlListener outputListener = new CSVControlListener();
				outputListener.setPath(outputDir);
				outputListener.setTimeStampPrecision( FetcherConfig.getTimestampPrecision() );
				control.addListener( outputListener );
			}
			control.setSamplingInterval(FetcherConfig.getSamplingInterval());
			control.setTargetSize(FetcherConfig.getTargetSize());
			totalEntryCount = 0;
			for ( int riIndex = 0; riIndex < runInfoList.size(); riIndex++) {
				RunInfo runInfo = runInfoList.get( riIndex );
				// Relies on serverConfig and runInfoList having the same order and size, as set up
				// in processOptions.
				ServerInfo srv = serverConfig.get( riIndex );
				ArrayList<Object> allChannels = control.getChannelListFromServer(riIndex);
				addChannelsFromGroups( allChannels, runInfo, serverConfig.get(riIndex) );
				ChannelEntryList entries = runInfo.getEntryList();
				// A server with -channel-names and ids or group matches takes this id branch,
				// because group matches were added to srv.channels above. Its named entries get
				// their ids first.
				if ( srv.channels.size() > 0 ) { // we are trusting matching the channelids
					if ( srv.channelNames.size() > 0 )
						setIdsFromNames( allChannels, runInfo, srv );
					entries.setConfigurationOnChannelEntries(allChannels);
				} else {
					entries.setConfigurationOnChannelEntriesByName(allChannels);
				}
				totalEntryCount += entries.size();
			}
			// The empty directory is removed so no run is left without data. Nothing has started
			// yet, so no hook is registered.
			if ( totalEntryCount == 0 ) {
				System.err.println( "No channels are selected. Try " + OPT_HELP + " for help." );
				PathGenerator.rmdir( outputDir );
				System.exit( 1 );
			}
			
			// The flag is set before the hook is registered, so a hook that runs once capture
			// starts sees true and waits.
			isRunning = true;
			Runtime.getRuntime().addShutdownHook(shutdownHook);
			control.start();
			// wait for the duration of this test
			synchronized (isRunning) {
				// Returns after collectionTime seconds or earlier when the shutdown hook notifies.
				// A value of 0 makes Object.wait block until notified.
				isRunning.wait(collectionTime * 1000);
			}
			control.stop();

			runInfoList.saveFile(outputDir + "/" + FetcherConstants.DEFAULT_RUN_INFO_FILENAME); // spit out
																	// the run
																	// description
			RunIndex ri = new RunIndex( FetcherConfig.getWorkspace() + "/" + FetcherConstants.DEFAULT_RUN_INDEX_FILENAME );
			RunIndexEntry rie = new RunIndexEntry();
			rie.setId(runDirName);
			rie.setDirName(runDirName);
			rie.setLabel(runDirName);
			rie.setRunTime(runInfoList.getLocalStartTime());
			rie.setSampleCount(runInfoList.getSampleCount());
			ri.addIndexEntry(rie);

			statsWriter = new SimpleCSVStatsWriter();
			statsWriter.setup(runInfoList, outputDir + '/' + FetcherConstants.DEFAULT_STATS_FILENAME);
			statsWriter.run();
			
			System.out.println("RunID:   " + runId);
			System.out.println("Samples: " + runInfoList.getSampleCount() );

		} catch (FetcherException e) {
			logger.error("test failed", e);
			System.err.println( e.getMessage() );
			return 1;
		} catch (InterruptedException e) {
			logger.error("test interrupted", e);
			System.err.println(e.getMessage());
			return 1;
		} catch (IOException e) {
			logger.error("test failed", e);
			System.err.println( e.getMessage() );
			return 1;
		} finally {
			// This lets the shutdown hook's polling loop finish, so the JVM can exit after
			// run.json, the index entry and stats.csv are written.
			// The flag is cleared under the monitor the shutdown hook holds, and that monitor is
			// notified, as the field then refers to another Boolean.
			Boolean monitor = isRunning;
			synchronized (monitor) {
				isRunning = false;
				monitor.notifyAll();
			}
		}
		return 0;
	}
	
	
	/**
	 * The simple-logger properties are set before CSVMain is constructed, because construction
	 * creates the logger field. A log file setting that is absent or "output.txt" is replaced with
	 * APPNAME.log. The level defaults to warn and timestamps are turned on, unless they are
	 * already set.
	 */
	public static void main(String[] args) throws FetcherException {
		Properties props = System.getProperties();
	    String logFile = props.getProperty( "org.slf4j.simpleLogger.logFile");
	    if (logFile == null || logFile.equals( "output.txt") )
	    	props.setProperty( "org.slf4j.simpleLogger.logFile", FetcherConstants.APPNAME + ".log");
		if ( props.getProperty("org.slf4j.simpleLogger.log") == null )
			props.setProperty( "org.slf4j.simpleLogger.log", "warn");
		if ( props.getProperty("org.slf4j.simpleLogger.showDateTime") == null )
			props.setProperty( "org.slf4j.simpleLogger.showDateTime", "true");
		
		CSVMain self = new CSVMain();

		
		try {
			// Any exception not handled inside the actions is logged and printed, and the JVM
			// exits with status 1.
			self.localMain( args );
		}
		catch( Exception e ) {
			self.logger.error("Unexpected Exception:", e);
			System.err.println( e.getMessage() );
			System.exit(1);
		}
	}
	
	// Utitly class just for the shutdown hook
	class ShutdownHook extends Thread {
		/**
		 * Runs on JVM shutdown. If a capture is in progress, it wakes captureData from its timed
		 * wait and then polls every 500 ms until the finally block clears the flag. Shutdown
		 * therefore completes only after the run's files are written. Interrupts during the poll
		 * are ignored.
		 */
		@Override
		public void run() {
			synchronized (isRunning) {
				if (isRunning) {
					isRunning.notifyAll();
					while (isRunning) {
						try {
							isRunning.wait(500);
						} catch (InterruptedException e) {
						}
					}
				}

			}
		}
	}

	/**
	 * This is both the capture flag and the monitor used by captureData and ShutdownHook.
	 */
	Boolean isRunning = false;
	/**
	 * Action names are matched exactly, including case, against the first argument.
	 */
	public static final String ACTION_CAPTURE = "capture";
	public static final String ACTION_GUI = "gui";
	public static final String ACTION_CORRELATE_CSV = "correlate";
	public static final String ACTION_LIST = "list"; 
	/**
	 * Option names are matched exactly against the text before the first "=".
	 */
	public static final String OPT_WORKSPACE = "-workspace";
	public static final String OPT_TIMESTAMP_PRECISION = "-timestamp-precision";
	public static final String OPT_TARGET_SIZE = "-target-size";
	public static final String OPT_COLLECTION_TIME = "-collection-time";
	public static final String OPT_SAMPLING_INTERVAL_MS = "-sampling-interval";
	public static final String OPT_SERVER_ADDRESS = "-server";
	public static final String OPT_SERVER_SALT = "-salt";
	public static final String OPT_RUN_ID = "-run-id";
	public static final String OPT_HELP = "-h";
	public static final String OPT_CHANNEL_LIST = "-channels";
	public static final String OPT_CHANNEL_NAME_LIST = "-channel-names";
	public static final String OPT_GROUP_LIST = "-groups";
	public static final String OPT_OUTPUT_FORMAT = "-output";
	/**
	 * Default run id. correlateData takes it to mean the last run in the index.
	 */
	public static final String LATEST = "latest";
	/**
	 * Separators used both to parse arguments and to build the usage text: EQUALS splits options,
	 * COMMA splits lists, COLON splits functions and group levels, and ASTERISKS is the group
	 * wildcard.
	 */
	public static final String EQUALS = "=";
	public static final String COLON = ":";
	public static final String QUOTE = "\"";
	public static final String ASTERISKS = "*";
	public static final String COMMA = ",";
	public static final String SPACE = " ";
	public static final String INDENT = "    ";
	public static final String NEWLINE =   "\n";
	public static final String DL = "\n";
	public static final String DT = "    "; // definition term
	/**
	 * DD indents each example command in the usage output.
	 */
	public static final String DD = "        "; // definition description
	
	
	private Logger logger = LoggerFactory.getLogger( CSVMain.class );
	
}
