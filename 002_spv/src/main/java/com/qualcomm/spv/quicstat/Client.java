package com.qualcomm.spv.quicstat;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonException;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.http.URLBuilder;
import com.qualcomm.spv.quicstat.exceptions.NetworkException;
import com.qualcomm.spv.quicstat.exceptions.NoSessionException;
import com.qualcomm.spv.quicstat.exceptions.ProtocolException;
import com.qualcomm.spv.quicstat.exceptions.QuICStatException;
import com.qualcomm.spv.quicstat.exceptions.UnknownServerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client class for connecting to QuICStat web service.
 */
public class Client {

    /**
     * Default session timeout in seconds.
     */
    public static final int DEFAULT_SESSION_TIMEOUT = 5 * 60;

    /**
     * Default API request timeout in seconds.
     */
    public static final int DEFAULT_REQUEST_TIMEOUT = 30;

    /**
     * Open a new client connection to the service.
     * 
     * This method does not create a session; it only initializes the server
     * location and the salt string but does not perform session initialization.
     * Use {@link #startSession} to create an active session for a service.
     * 
     * @param location
     *            Server location.
     */
    public Client(String location) {
        // Field initializers run before this constructor body, so logger, charsetEncoder and the
        // default timeouts are already set here.
        if (logger.isTraceEnabled()) {
            logger.trace("Constructor: " + location);
        }
        urlBuilder = new URLBuilder(location);

        // Default salt string.
        Date date = new Date();
        // The default salt is the class name, a dot and the current time in milliseconds. Two
        // Clients built this way in the same millisecond therefore get the same salt.
        salt = Client.class.getName() + '.' + Long.toString(date.getTime());
    }

    /**
     * Open a new client connection to the QuICStat service.
     * 
     * This method does not create a session; it only initializes the server
     * location and the salt string but does not perform session initialization.
     * Use {@link #startSession} to create an active session for a service.
     * 
     * @param location
     *            Server location.
     * @param salt
     *            Session salt string.
     */
    public Client(String location, String salt) {
        if (logger.isTraceEnabled()) {
            logger.trace("Constructor: " + location + ", " + salt);
        }
        urlBuilder = new URLBuilder(location);
        // The salt is stored as given. A null salt makes startSession fail, while an empty one is
        // just left out of the request.
        this.salt = salt;
    }

    /**
     * Open a new client connection to the QuICStat service.
     * 
     * This method does not create a session; it only initializes the server
     * location and the salt string but does not perform session initialization.
     * Use {@link #startSession} to create an active session for a service.
     * 
     * @param location
     *            Server location.
     * @param salt
     *            Session salt string.
     * @param sessionTimeout
     *            Session timeout value in seconds.
     */
    public Client(String location, String salt, int sessionTimeout) {
        if (logger.isTraceEnabled()) {
            logger.trace("Constructor: " + location + ", " + salt + ", "
                    + sessionTimeout);
        }
        urlBuilder = new URLBuilder(location);
        this.salt = salt;
        // Only this constructor overrides DEFAULT_SESSION_TIMEOUT, which is 5 * 60 = 300 seconds.
        // The value reaches the server only through startSession or setSessionTimeout.
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * Add a new channel and optionally make it persist.
     * 
     * @param jsonConfig
     *            New channel configuration in JSON format.
     * @param persist
     *            If true, the configuration change is persistent.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> addChannel(String jsonConfig, boolean persist)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("addChannel:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        // Every call resets the shared urlBuilder first, so no parameter from the previous request
        // carries over into this one.
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_ADDCHANNEL);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        urlBuilder.addParam(ProtocolConstants.PARAM_CONFIG, jsonConfig);
        urlBuilder.addParam(ProtocolConstants.PARAM_PERSIST, persist);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Add a new input to an existing channel.
     * 
     * @param id
     *            Channel ID.
     * @param jsonConfig
     *            New input configuration in JSON format.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> addChannelInput(String id, String jsonConfig)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("addChannelInput: " + id + ", " + jsonConfig);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_ADDCHANNELINPUT);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, id);
        urlBuilder.addParam(ProtocolConstants.PARAM_CONFIG, jsonConfig);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Add an output to an existing channel.
     * 
     * @param id
     *            Channel ID.
     * @param jsonConfig
     *            New output configuration in JSON format.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> addChannelOutput(String id, String jsonConfig)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("addChannelOutput: " + id + ", " + jsonConfig);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_ADDCHANNELOUTPUT);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, id);
        urlBuilder.addParam(ProtocolConstants.PARAM_CONFIG, jsonConfig);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Add a trigger to an existing channel.
     * 
     * @param id
     *            Channel ID.
     * @param jsonConfig
     *            New trigger configuration in JSON format.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> addChannelTrigger(String id, String jsonConfig)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("addChannelTrigger: " + id + ", " + jsonConfig);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_ADDCHANNELTRIGGER);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, id);
        urlBuilder.addParam(ProtocolConstants.PARAM_CONFIG, jsonConfig);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Get a list of all channels configured on the QuICStat service.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> channelList(boolean hidden)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("channelList:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_CHANNELLIST);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        if (hidden) {
            // The flag is sent as a name-only parameter and is left out entirely when hidden is
            // false.
            urlBuilder.addParam(ProtocolConstants.PARAM_HIDDEN);
        }

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Get a list of all available channel/input/output/trigger message
     * specifications.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> channelSpecifications() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("channelSpecifications:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_CHANNELSPECIFICATIONS);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Enable a collection of channels.
     * 
     * @param channels
     *            Collection of channels to select.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> configChannel(Collection<String> channels)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("configChannel:");
            for (String e : channels) {
                tmp.append(" ");
                tmp.append(e);
            }
            logger.trace(tmp.toString());
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_CONFIGCHANNEL);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        // Each channel adds its own id/on pair in iteration order. Duplicates are sent twice, and
        // an empty collection sends only sessionId.
        for (String channel : channels) {
            urlBuilder.addParam(ProtocolConstants.PARAM_ID, channel);
            urlBuilder.addParam(ProtocolConstants.PARAM_ON, 1);
        }

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Enable a collection of channels.
     * 
     * @param channels
     *            Collection of channels to select.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> configChannel2(Collection<ChannelQuery> channels)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("configChannel:");
            for (ChannelQuery e : channels) {
                tmp.append(" ");
                tmp.append(e.channelId);
            }
            logger.trace(tmp.toString());
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_CONFIGCHANNEL);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        // Only channelId is taken from each query, and its other fields are ignored. The endpoint
        // and parameters are the same as in configChannel.
        for (ChannelQuery channel : channels) {
            urlBuilder.addParam(ProtocolConstants.PARAM_ID, channel.channelId);
            urlBuilder.addParam(ProtocolConstants.PARAM_ON, 1);
        }

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Remove a collection of channels.
     * 
     * @param channels
     *            Collection of channels to select.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> configChannelRemove(Collection<String> channels)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("configChannelRemove:");
            for (String e : channels) {
                tmp.append(" ");
                tmp.append(e);
            }
            logger.trace(tmp.toString());
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_CONFIGCHANNEL);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        // This uses the same endpoint as configChannel, and sending on=0 instead of 1 is the only
        // difference.
        for (String channel : channels) {
            urlBuilder.addParam(ProtocolConstants.PARAM_ID, channel);
            urlBuilder.addParam(ProtocolConstants.PARAM_ON, 0);
        }

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Remove a collection of channels.
     * 
     * @param channels
     *            Collection of channels to select.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> configChannelRemove2(
            Collection<ChannelQuery> channels) throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("configChannelRemove:");
            for (ChannelQuery e : channels) {
                tmp.append(" ");
                tmp.append(e.channelId);
            }
            logger.trace(tmp.toString());
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_CONFIGCHANNEL);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        // Only channelId is taken from each query, and on=0 is sent for every one of them.
        for (ChannelQuery channel : channels) {
            urlBuilder.addParam(ProtocolConstants.PARAM_ID, channel.channelId);
            urlBuilder.addParam(ProtocolConstants.PARAM_ON, 0);
        }

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Get historical data for a list of channels.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> data(Collection<ChannelQuery> channels)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("data:");
            for (ChannelQuery e : channels) {
                tmp.append(" ");
                tmp.append(e.channelId);
            }
            logger.trace(tmp.toString());
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_DATA);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        // Each channel contributes five parameters in a fixed order. The server therefore receives
        // repeated groups of id, function, startTime, duration and targetSize, one group per
        // channel.
        for (ChannelQuery channel : channels) {
            urlBuilder.addParam(ProtocolConstants.PARAM_ID, channel.channelId);
            urlBuilder.addParam(ProtocolConstants.PARAM_FUNCTION, channel.function);
            urlBuilder.addParam(ProtocolConstants.PARAM_STARTTIME, channel.startTime, 0);
            urlBuilder.addParam(ProtocolConstants.PARAM_DURATION, channel.duration, 0);
            urlBuilder.addParam(ProtocolConstants.PARAM_TARGETSIZE, channel.targetSize);
        }

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Call this to execute an API call and return the JSON response.
     * 
     * Queries longer than {@link #MAX_REQUEST_LENGTH} characters are sent as
     * POST requests instead of GET requests.
     * 
     * @param builder
     *            URL request string to execute.
     * 
     * @return Server response as a JSON object.
     * 
     * @throws QuICStatException
     *             If any error occurs.
     */
    public Map<String, Object> doRequest(URLBuilder builder)
            throws QuICStatException {
        logger.trace("doRequest:");
        if (logger.isDebugEnabled()) {
            logger.debug("URL: " + builder.getURL());
        }
        Map<String, Object> response;
        ByteBuffer bytes = null;
        // POST is chosen by the character length of the query string alone, not the full URL. With
        // MAX_REQUEST_LENGTH at 2048, a 2048-character query still goes as GET and a
        // 2049-character one goes as POST.
        boolean doPost = (builder.getQueryString().length() > MAX_REQUEST_LENGTH);

        try {
            // For POST the URL carries no query string, and the same parameters travel in the
            // request body instead.
            URL url = new URL(doPost ? builder.getBaseURL() : builder.getURL());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts are given to HttpURLConnection in milliseconds, so the default of 30
            // seconds becomes 30000. A value of 0 means wait indefinitely.
            conn.setConnectTimeout(requestTimeout * 1000);
            conn.setReadTimeout(requestTimeout * 1000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("charset", "utf-8");
            // Because gzip and deflate are advertised here, the response stream has to be
            // unwrapped below according to Content-Encoding.
            conn.addRequestProperty("Accept-Encoding", "gzip, deflate");

            if (doPost) {
                CharBuffer buffer = CharBuffer.wrap(builder.getQueryString());
                // The encoder is a field shared by every request on this Client, so it is reset to
                // its initial state before each use. Because the encoder and urlBuilder are
                // shared, calls on one Client must not run concurrently.
                charsetEncoder.reset();
                bytes = charsetEncoder.encode(buffer);
                // The logged figure is the UTF-8 byte count, which can exceed the character count
                // that triggered POST. For example, 2049 ASCII characters give 2049 bytes, but
                // each non-ASCII character takes two to four bytes.
                if (logger.isTraceEnabled()) {
                    logger.trace("Using POST method because query length "
                            + bytes.remaining() + " > " + MAX_REQUEST_LENGTH);
                }
                // All request headers, including Content-Length, have to be set before connect(),
                // because HttpURLConnection rejects header changes once it is connected.
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                // Content-Length is the encoded byte count, not the string length, and it matches
                // exactly what is written to the body after connect().
                conn.setRequestProperty("Content-Length",
                        Integer.toString(bytes.remaining()));
            }

            conn.connect();

            // The body is written only after connect(). Closing the channel also closes the
            // underlying output stream, which ends the body before the response is read.
            if (doPost) {
                WritableByteChannel channel = Channels.newChannel(conn
                        .getOutputStream());
                channel.write(bytes);
                channel.close();
            }

            // For HTTP error statuses this throws an IOException, which becomes a NetworkException
            // below, so the body of such a response is not parsed.
            InputStream in = conn.getInputStream();
            String encoding = conn.getHeaderField("Content-Encoding");
            // A missing or unrecognised Content-Encoding leaves the stream unchanged, and it is
            // read as plain text.
            if (encoding != null) {
                // Inflater(true) expects raw deflate data without the zlib header and checksum.
                if (encoding.equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                } else if (encoding.equalsIgnoreCase("deflate")) {
                    in = new InflaterInputStream(in, new Inflater(true));
                }
            }
            // The body is always decoded as UTF-8, whatever charset the response declares. Closing
            // the reader closes the response stream, which hands the connection back.
            Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
            Object model;
            try {
                model = JsonObjectModel.fromJson(reader);
            } finally {
                reader.close();
            }
            if (logger.isDebugEnabled()) {
                // The debug dump is best effort: a serialization failure suppresses only this log
                // line, never the request.
                try {
                    logger.debug("RESPONSE: " + JsonObjectModel.toJsonString(model, 0));
                } catch (JsonException e) {
                    // Ignore exception, just don't print debug
                }
            }
            // A top-level JSON value that is not an object raises JsonTypeException here, which is
            // reported as ProtocolException.
            response = JsonObjectModel.objectValue(model);

            // A NOSESSION error from the server becomes NoSessionException and passes straight
            // out, since none of the catch clauses below handles it. Other server errors are
            // returned in the map for the caller to inspect.
            checkResponseForSessionError(response);
        } catch (UnknownHostException e) {
            // This handler must stay ahead of the IOException one because UnknownHostException is
            // a subclass. Java rejects a catch clause that an earlier one already covers.
            logger.warn("Request failed for " + builder.getBaseURL(), e);
            throw new UnknownServerException(e);
        } catch (IOException e) {
            logger.warn("Request failed for " + builder.getBaseURL(), e);
            throw new NetworkException(e);
        } catch (JsonSyntaxException e) {
            logger.warn("Request failed for " + builder.getBaseURL(), e);
            throw new ProtocolException(e);
        } catch (JsonTypeException e) {
            logger.warn("Request failed for " + builder.getBaseURL(), e);
            throw new ProtocolException(e);
        }

        return response;
    }

    /**
     * Get the configured request timeout value.
     * 
     * @return Request timeout in seconds.
     */
    public int getRequestTimeout() {
        return requestTimeout;
    }

    /**
     * Get the currently configured salt string.
     * 
     * @return Session salt string.
     */
    public String getSalt() {
        return salt;
    }

    /**
     * Get the currently configured session ID string.
     * 
     * @return Session ID, empty if there is no session.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Get current session timeout.
     * 
     * @return Session timeout in seconds.
     */
    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Get configuration settings for a trigger source.
     * 
     * @param id
     *            ID of trigger.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> getTrigger(String id) throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("getTrigger: " + id);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_GETTRIGGER);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, id);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Send a test request to the server.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> hello() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("hello:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_HELLO);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Is connected to the QuICStat web service?
     */
    public boolean isConnected() {
        // sessionId is set only by startSession and cleared only by stopSession. A
        // NoSessionException from the server leaves it non-empty, so this still returns true until
        // a new session is started.
        return (sessionId.length() > 0);
    }

    /**
     * Get a list of all logger names on the QuICStat service.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> loggerList() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("loggerList:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_LOGGERLIST);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Set the logging level for a logging entity
     */
    public Map<String, Object> logLevel(String className, String value)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("setTrigger: " + className + ", " + value);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_LOGLEVEL);
        // This request carries no sessionId, and className itself is used as the parameter name
        // with value as its value. A local session is still required before the request is sent.
        urlBuilder.addParam(className, value);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Shutdown all connected databases and server engine.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> masterStop() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("masterStop:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_MASTERSTOP);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Get server metrics, optionally filtered.
     * 
     * @param jsonFilter
     *            Filter in JSON format; ignored if null or empty.
     * 
     * @return Server response as a JSON object.
     * 
     * @throws QuICStatException
     */
    public Map<String, Object> metrics(String jsonFilter) throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("triggerList:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_METRICS);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        // A null or empty filter omits the parameter entirely.
        if (jsonFilter != null && jsonFilter.length() > 0) {
            urlBuilder.addParam(ProtocolConstants.PARAM_FILTERCONFIG, jsonFilter);
        }

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Remove a channel and optionally make it persist.
     * 
     * @param id
     *            ID of the channel to remove.
     * @param persist
     *            If true, the configuration change is persistent.
     * 
     * @return Server response as a JSON object.
     * 
     * @throws QuICStatException
     */
    public Map<String, Object> removeChannel(String id, boolean persist)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("removeChannel:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_REMOVECHANNEL);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, id);
        urlBuilder.addParam(ProtocolConstants.PARAM_PERSIST, persist);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Remove an input from a channel.
     * 
     * @param channelId
     *            Channel ID.
     * @param id
     *            ID of input to remove.
     * 
     * @return Server response as a JSON object.
     * 
     * @throws QuICStatException
     *             If any error occurs.
     */
    public Map<String, Object> removeChannelInput(String channelId, String id)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("removeChannelInput: " + channelId + ", " + id);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_REMOVECHANNELINPUT);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        // The channel ID goes under "id" and the input ID under "input", consistent with the add
        // methods, which also put the channel in "id".
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, channelId);
        urlBuilder.addParam(ProtocolConstants.PARAM_INPUT_ID, id);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Remove an output from a channel.
     * 
     * @param channelId
     *            Channel ID.
     * @param id
     *            ID of output to remove.
     * 
     * @return Server response as a JSON object.
     * 
     * @throws QuICStatException
     *             If any error occurs.
     */
    public Map<String, Object> removeChannelOutput(String channelId, String id)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("removeChannelOutput: " + channelId + ", " + id);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_REMOVECHANNELOUTPUT);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        // The channel ID goes under "id" and the output ID under "output".
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, channelId);
        urlBuilder.addParam(ProtocolConstants.PARAM_OUTPUT_ID, id);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Remove a trigger from a channel.
     * 
     * @param channelId
     *            Channel ID.
     * @param id
     *            ID of trigger to remove.
     * 
     * @return Server response as a JSON object.
     * 
     * @throws QuICStatException
     *             If any error occurs.
     */
    public Map<String, Object> removeChannelTrigger(String channelId, String id)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("removeChannelTrigger: " + channelId + ", " + id);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_REMOVECHANNELTRIGGER);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        // The channel ID goes under "id" and the trigger ID under "trigger".
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, channelId);
        urlBuilder.addParam(ProtocolConstants.PARAM_TRIGGER_ID, id);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Reset the server to the default configuration.
     */
    public Map<String, Object> reset() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("reset:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_RESET);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Set the maximum number of seconds to wait for an API request to complete.
     * 
     * @param requestTimeout
     *            Timeout in seconds.
     */
    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    /**
     * Set the session salt string.
     * 
     * The session salt is an arbitrary string that can be used to restore an
     * existing session.
     * 
     * @param salt
     *            Session salt string.
     */
    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * Modify the session timeout (seconds). The server is only notified if a
     * session is active.
     * 
     * @param sessionTimeout
     *            New timeout in seconds.
     * 
     * @return Server response as a JSON object, or null if not connected.
     * 
     * @throws QuICStatException
     */
    public Map<String, Object> setSessionTimeout(int sessionTimeout)
            throws QuICStatException {
        Map<String, Object> resp = null;

        // The value is stored even when there is no session, and the next startSession then sends
        // it. In that case no request is made and null is returned.
        this.sessionTimeout = sessionTimeout;

        if (logger.isTraceEnabled()) {
            StringBuffer tmp = new StringBuffer();
            tmp.append("setSessionTimeout: ");
            tmp.append(sessionTimeout);
            logger.trace(tmp.toString());
        }

        if (isConnected()) {
            urlBuilder.reset();
            urlBuilder.setURI(ProtocolConstants.URI_SETSESSIONTIMEOUT);
            urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
            urlBuilder.addParam(ProtocolConstants.PARAM_TIMEOUT, sessionTimeout);

            resp = doRequest(urlBuilder);
        }

        return resp;
    }

    /**
     * Set the value of a trigger source.
     * 
     * @param id
     *            ID of trigger.
     * @param value
     *            Trigger value.
     * 
     * @return Server response as a JSON object.
     * 
     * @throws QuICStatException
     */
    public Map<String, Object> setTrigger(String id, int value)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("setTrigger: " + id + ", " + value);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_SETTRIGGER);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, id);
        urlBuilder.addParam(ProtocolConstants.PARAM_VALUE, value);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Enable or disable a trigger channel.
     * 
     * @param id
     *            ID of trigger channel to enable/disable.
     * @param enabled
     *            If true the trigger channel is enabled.
     * 
     * @return Server response as a JSON object.
     * 
     * @throws QuICStatException
     *             If any error occurs.
     */
    public Map<String, Object> setTriggerEnabled(String id, boolean enabled)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("setTriggerEnabled: " + id + ", " + enabled);
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        // This shares the /api/setTrigger endpoint with setTrigger. Sending "on" rather than
        // "value" is what distinguishes enabling from setting a value.
        urlBuilder.setURI(ProtocolConstants.URI_SETTRIGGER);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);
        urlBuilder.addParam(ProtocolConstants.PARAM_ID, id);
        urlBuilder.addParam(ProtocolConstants.PARAM_ON, enabled);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Start monitoring of trigger channels.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> start() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("start:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_START);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Start a new QuICStat session.
     * 
     * The session salt is sent if set, and a new session is forced by setting
     * the startNew argument to true.
     * 
     * @param startNew
     *            If true server will force a new session.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> startSession(boolean startNew)
            throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("startSession: " + startNew);
        }

        // Sending reset=1 will force a new session.
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_STARTSESSION);
        // salt must not be null here, and an empty salt is simply not sent.
        if (salt.length() > 0) {
            urlBuilder.addParam(ProtocolConstants.PARAM_SALT, salt);
        }
        // Without reset, the salt can lead the server to restore an existing session rather than
        // create one.
        if (startNew) {
            urlBuilder.addParam(ProtocolConstants.PARAM_RESET, 1);
        }
        // The timeout is always sent, so a value set by setSessionTimeout while disconnected takes
        // effect here.
        urlBuilder.addParam(ProtocolConstants.PARAM_TIMEOUT, sessionTimeout);

        // No session check is made before this request. The "sessionId" of the response becomes
        // the ID sent by every later call; an error response without one is returned as it is.
        resp = doRequest(urlBuilder);

        // Save session ID provided by the server.
        if (resp.get("sessionId") != null) {
            sessionId = resp.get("sessionId").toString();
        }

        return resp;
    }

    /**
     * Stop monitoring of trigger channels.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> stop() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("stop:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_STOP);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Stop and disconnect all databases, but do not shutdown the service
     * engine.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> stopAllDatabases() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("stopAllDatabases:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_STOPALLDATABASES);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Stop the current server session.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> stopSession() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("stopSession:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_STOPSESSION);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        // sessionId is cleared only after the request returns. If the request throws, the Client
        // keeps the old ID.
        resp = doRequest(urlBuilder);

        // The session has been stopped.
        sessionId = "";

        return resp;
    }

    /**
     * Get a list of all triggers on the QuICStat service.
     * 
     * @return Server response as a JSON object.
     */
    public Map<String, Object> triggerList() throws QuICStatException {
        Map<String, Object> resp;

        if (logger.isTraceEnabled()) {
            logger.trace("triggerList:");
        }

        if (!isConnected()) {
            throw new NoSessionException();
        }
        urlBuilder.reset();
        urlBuilder.setURI(ProtocolConstants.URI_TRIGGERLIST);
        urlBuilder.addParam(ProtocolConstants.PARAM_SESSIONID, sessionId);

        resp = doRequest(urlBuilder);

        return resp;
    }

    /**
     * Helper method for throwing NoSessionException due to server's response.
     * 
     * @param response
     *            Response JSON object.
     * 
     * @throws NoSessionException
     */
    private void checkResponseForSessionError(Map<String, Object> response)
            throws NoSessionException {
        // Every response is expected to have a "status" entry. When it equals "error", "errors"
        // must be a collection of objects, each of which may carry an "id".
        if (response.get("status").equals("error")) {
            // Get error array
            @SuppressWarnings("unchecked")
            Collection<Object> errorCollection = (Collection<Object>) (response
                    .get("errors"));
            for (Object error : errorCollection) {
                // Get error object
                @SuppressWarnings("unchecked")
                Map<String, Object> entry = (Map<String, Object>) error;
                // Only NOSESSION is turned into an exception. The first match throws, and any
                // remaining errors are not examined.
                if (("NOSESSION").equals(entry.get("id"))) {
                    logger.warn("Got no session error");
                    throw new NoSessionException();
                }
            }
        }
    }

    /**
     * CharsetEncoder keeps state between calls, which is why doRequest resets this one before each
     * use.
     */
    private CharsetEncoder getEncoder() {
        Charset charset = Charset.forName("UTF-8");
        return charset.newEncoder();
    }

    /**
     * Channel query parameters for data request.
     */
    public class ChannelQuery {

        /**
         * ChannelQuery is an inner (non-static) class, so each instance needs an enclosing Client,
         * for example client.new ChannelQuery(id).
         */
        public ChannelQuery(String channelId) {
            this.channelId = channelId;
        }

        /** Channel ID */
        public String channelId = "";
        /** Return function. */
        public String function = "raw";
        /** Starting time. */
        public double startTime = 0;
        /** Query duration. */
        public double duration = 0;
        /** Return number of raw values or averaged values. */
        public int targetSize = 1;

    }

    /**
     * This limit is compared against the query string's character count in doRequest, not its byte
     * count.
     */
    private static final int MAX_REQUEST_LENGTH = 2048;

    private String salt = "";
    /**
     * An empty string means there is no session, and isConnected relies on this field never being
     * null.
     */
    private String sessionId = "";

    private int requestTimeout = DEFAULT_REQUEST_TIMEOUT;
    private int sessionTimeout = DEFAULT_SESSION_TIMEOUT;

    private URLBuilder urlBuilder = null;

    /**
     * This encoder is created once per Client and reused by every POST request on this instance.
     */
    private CharsetEncoder charsetEncoder = getEncoder();

    private Logger logger = LoggerFactory.getLogger(Client.class);

}
