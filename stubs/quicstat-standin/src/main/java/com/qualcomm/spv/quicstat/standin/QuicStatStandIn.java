/*
 * Plain stand-in for the stat server that runs on the measured device. It serves only the calls
 * that the fetcher's com.qualcomm.spv.quicstat.Client makes, on 127.0.0.1, with values measured on
 * this machine (/proc) while a collection runs. Times are seconds since the epoch.
 */
package com.qualcomm.spv.quicstat.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class QuicStatStandIn
{
  /** Milliseconds between two samples of a running collection. */
  public static final int SAMPLE_PERIOD_MS = 100;

  /** Session timeout in seconds when startSession names none. */
  private static final double DEFAULT_TIMEOUT = 300;

  private static final double CLOCK_BASE = System.currentTimeMillis() / 1e3 - System.nanoTime() / 1e9;

  /** id, name, description, type, units, then the group path. */
  private static final String[][] CHANNELS = {
      { "cpu.usage", "CPU usage", "Share of CPU time not idle, from /proc/stat", "double", "%", "System", "CPU" },
      { "cpu.load", "Load average", "One-minute load average, from /proc/loadavg", "double", "", "System", "CPU" },
      { "mem.available", "Available memory", "MemAvailable from /proc/meminfo", "long", "kB", "System", "Memory" },
      { "proc.count", "Processes", "Number of processes in /proc", "long", "", "System", "Processes" },
      { "events", "Collection events", "Marker at the start (1) and the stop (0) of a collection", "marker", "", "Events" },
      { "serverMessages", "Server messages", "What the server did during a collection", "string", "", "Events" } };

  private static final List<String> PATHS = List.of("/api/startSession", "/api/setSessionTimeout",
      "/api/channelList", "/api/configChannel", "/api/start", "/api/data", "/api/hello", "/api/stop",
      "/api/stopSession");
  private static final List<String> SETUP_KEYS = List.of("id", "name", "description", "type", "units");
  private static final List<String> QUERY_KEYS = List.of("id", "function", "startTime", "duration", "targetSize");
  private static final String OK = "{\"status\":\"ok\"}";

  private final HttpServer server;
  private final ScheduledExecutorService sampler = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "stat server stand-in sampler");
    thread.setDaemon(true);
    return thread;
  });
  private final Map<String, Session> sessions = new HashMap<>();

  private static final class Sample
  {
    final double x, y;
    final String text;

    Sample(double x, double y, String text)
    {
      this.x = x;
      this.y = y;
      this.text = text;
    }
  }

  private static final class Session
  {
    final String id = UUID.randomUUID().toString();
    final String salt;
    final Set<String> on = new LinkedHashSet<>();
    final Map<String, List<Sample>> data = new HashMap<>();
    double timeout = DEFAULT_TIMEOUT, lastUse, startTime;
    long[] cpu;
    ScheduledFuture<?> task;

    Session(String salt)
    {
      this.salt = salt;
    }
  }

  private QuicStatStandIn(int port) throws IOException
  {
    // Without TCP_NODELAY every answer on a kept-alive connection waits about 40 ms (delayed ACK).
    System.setProperty("sun.net.httpserver.nodelay", "true");
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts a stand-in on 127.0.0.1; port 0 takes a free port. */
  public static QuicStatStandIn start(int port) throws IOException
  {
    return new QuicStatStandIn(port);
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  public void stop()
  {
    server.stop(0);
    sampler.shutdownNow();
  }

  public static void main(String[] args) throws IOException
  {
    QuicStatStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
    System.out.println("Stat server stand-in listening on 127.0.0.1:" + standIn.getPort());
  }

  private static double now()
  {
    return CLOCK_BASE + System.nanoTime() / 1e9;
  }

  private void handle(HttpExchange exchange) throws IOException
  {
    double recvTime = now();
    String query = "POST".equals(exchange.getRequestMethod())
        ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
        : exchange.getRequestURI().getRawQuery();
    List<String[]> params = new ArrayList<>();
    for (String pair : query == null ? new String[0] : query.split("&"))
    {
      int eq = pair.indexOf('=');
      if (!pair.isEmpty())
        params.add(new String[] { decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)) });
    }
    String path = exchange.getRequestURI().getPath();
    String body = null;
    if (PATHS.contains(path))
      synchronized (this)
      {
        try
        {
          body = answer(path, params, recvTime);
        }
        catch (RuntimeException e)
        {
          body = error("BADREQUEST", e.toString());
        }
      }
    if (body == null)
    {
      exchange.sendResponseHeaders(404, -1);
    }
    else
    {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
    }
    exchange.close();
  }

  private String answer(String path, List<String[]> params, double recvTime)
  {
    sessions.values().removeIf(s -> {
      boolean expired = recvTime - s.lastUse > s.timeout;
      if (expired)
        halt(s);
      return expired;
    });
    if (path.equals("/api/startSession"))
      return startSession(param(params, "salt"), "1".equals(param(params, "reset")), param(params, "timeout"), recvTime);
    Session session = sessions.get(param(params, "sessionId"));
    if (session == null)
      return error("NOSESSION", "No session " + param(params, "sessionId"));
    session.lastUse = recvTime;
    switch (path)
    {
    case "/api/setSessionTimeout":
      session.timeout = Double.parseDouble(param(params, "timeout"));
      return OK;
    case "/api/channelList":
      return channelList();
    case "/api/configChannel":
      return configChannel(session, params);
    case "/api/start":
      return start(session);
    case "/api/data":
      return data(session, params);
    case "/api/hello":
      return "{\"status\":\"ok\",\"recvTime\":" + number(recvTime) + ",\"xmitTime\":" + number(now()) + "}";
    case "/api/stop":
      halt(session);
      return OK;
    default: // "/api/stopSession"
      halt(session);
      sessions.remove(session.id);
      return OK;
    }
  }

  /** Without reset, a session with the same salt is taken up again; with reset it is replaced. */
  private String startSession(String salt, boolean reset, String timeout, double time)
  {
    Session session = null;
    String report = "";
    for (Session s : sessions.values())
      if (salt != null && salt.equals(s.salt))
        session = s;
    if (session != null && reset)
    {
      // A replaced session is reported to the client as a message of a successful answer.
      report = ",\"errors\":[{\"id\":\"SESSIONRESET\",\"text\":" + string("Session " + session.id + " was replaced by a new one") + "}]";
      halt(session);
      sessions.remove(session.id);
      session = null;
    }
    if (session == null)
    {
      session = new Session(salt);
      sessions.put(session.id, session);
    }
    session.timeout = timeout == null ? DEFAULT_TIMEOUT : Double.parseDouble(timeout);
    session.lastUse = time;
    return "{\"status\":\"ok\",\"sessionId\":" + string(session.id) + report + "}";
  }

  private static String channelList()
  {
    StringBuilder out = new StringBuilder("{\"status\":\"ok\",\"entries\":[");
    for (String[] c : CHANNELS)
    {
      out.append(out.charAt(out.length() - 1) == '[' ? "{" : ",{");
      for (int i = 0; i < 5; i++)
        out.append(i == 0 ? "" : ",").append(string(SETUP_KEYS.get(i))).append(':').append(string(c[i]));
      out.append(",\"functions\":").append(numeric(c) ? "[\"raw\",\"mean\",\"min\",\"max\"]" : "[\"raw\"]");
      out.append(",\"hidden\":false,\"disabled\":false,\"groups\":[[");
      for (int i = 5; i < c.length; i++)
        out.append(i == 5 ? "" : ",").append(string(c[i]));
      out.append("]]}");
    }
    return out.append("]}").toString();
  }

  private static String configChannel(Session session, List<String[]> params)
  {
    String id = null;
    for (String[] p : params)
      if (p[0].equals("id"))
        id = p[1];
      else if (p[0].equals("on") && id != null)
      {
        if (channel(id) == null)
          return error("NOCHANNEL", "Unknown channel " + id);
        if (p[1].equals("0"))
          session.on.remove(id);
        else
          session.on.add(id);
      }
    return OK;
  }

  private String start(Session session)
  {
    halt(session);
    session.data.clear();
    session.cpu = null;
    session.startTime = now();
    record(session, "events", session.startTime, 1, "start");
    record(session, "serverMessages", session.startTime, 0, "Collection started: " + String.join(", ", session.on));
    session.task = sampler.scheduleAtFixedRate(() -> sample(session), 0, SAMPLE_PERIOD_MS, TimeUnit.MILLISECONDS);
    return "{\"status\":\"ok\",\"startTime\":" + number(session.startTime) + "}";
  }

  /** Ends sampling of a running collection and marks the stop. */
  private void halt(Session session)
  {
    if (session.task == null)
      return;
    session.task.cancel(false);
    session.task = null;
    double time = now();
    long count = session.data.values().stream().mapToLong(List::size).sum();
    record(session, "events", time, 0, "stop");
    record(session, "serverMessages", time, 0, String.format("Collection stopped after %.1f s, %d samples",
        time - session.startTime, count));
  }

  private synchronized void sample(Session session)
  {
    if (session.task == null)
      return;
    double time = now();
    try
    {
      String[] stat = Files.readAllLines(Path.of("/proc/stat")).get(0).trim().split("\\s+");
      long[] cpu = new long[2];
      for (int i = 1; i <= 8 && i < stat.length; i++)
      {
        long ticks = Long.parseLong(stat[i]);
        cpu[1] += ticks;
        if (i != 4 && i != 5) // idle and iowait
          cpu[0] += ticks;
      }
      if (session.cpu != null && cpu[1] > session.cpu[1])
        record(session, "cpu.usage", time, 100.0 * (cpu[0] - session.cpu[0]) / (cpu[1] - session.cpu[1]), null);
      session.cpu = cpu;
      record(session, "cpu.load", time, Double.parseDouble(Files.readString(Path.of("/proc/loadavg")).split(" ")[0]), null);
      for (String line : Files.readAllLines(Path.of("/proc/meminfo")))
        if (line.startsWith("MemAvailable:"))
          record(session, "mem.available", time, Long.parseLong(line.replaceAll("\\D", "")), null);
      String[] entries = new File("/proc").list((dir, name) -> name.matches("\\d+"));
      record(session, "proc.count", time, entries.length, null);
    }
    catch (IOException | RuntimeException e)
    {
      record(session, "serverMessages", time, 0, "Sampling ended: " + e);
      session.task.cancel(false);
    }
  }

  private static void record(Session session, String id, double x, double y, String text)
  {
    if (session.on.contains(id))
      session.data.computeIfAbsent(id, k -> new ArrayList<>()).add(new Sample(x, y, text));
  }

  /**
   * One array per queried channel, in the order asked. "raw" gives every sample of the window;
   * "mean", "min" and "max" split the window into targetSize parts and give one value for each
   * part that holds samples, at the time of its last sample.
   */
  private static String data(Session session, List<String[]> params)
  {
    List<String[]> queries = new ArrayList<>();
    for (String[] p : params)
    {
      int field = QUERY_KEYS.indexOf(p[0]);
      if (field == 0)
        queries.add(new String[QUERY_KEYS.size()]);
      if (field >= 0 && !queries.isEmpty())
        queries.get(queries.size() - 1)[field] = p[1];
    }
    StringBuilder out = new StringBuilder("{\"status\":\"ok\",\"entries\":[");
    for (String[] q : queries)
    {
      out.append(out.charAt(out.length() - 1) == '[' ? "[" : ",[");
      String[] c = channel(q[0]);
      String function = q[1] == null ? "raw" : q[1];
      boolean aggregate = c != null && numeric(c) && List.of("mean", "min", "max").contains(function);
      double from = q[2] == null ? 0 : Double.parseDouble(q[2]);
      double to = q[3] == null ? Double.MAX_VALUE : from + Double.parseDouble(q[3]);
      int parts = q[4] == null ? 1 : Math.max(1, Integer.parseInt(q[4]));
      int part = -1, count = 0;
      double sum = 0, min = 0, max = 0, last = 0;
      for (Sample s : session.data.getOrDefault(q[0], List.of()))
      {
        if (s.x < from || s.x > to)
          continue;
        if (!aggregate)
        {
          append(out, c[3], s.x, s.y, s.text);
          continue;
        }
        int p = (int) Math.min(parts - 1, (s.x - from) * parts / Math.max(to - from, 1e-9));
        if (p != part && count > 0)
        {
          append(out, c[3], last, function.equals("mean") ? sum / count : function.equals("min") ? min : max, null);
          count = 0;
        }
        part = p;
        sum = count == 0 ? s.y : sum + s.y;
        min = count == 0 ? s.y : Math.min(min, s.y);
        max = count == 0 ? s.y : Math.max(max, s.y);
        last = s.x;
        count++;
      }
      if (count > 0)
        append(out, c[3], last, function.equals("mean") ? sum / count : function.equals("min") ? min : max, null);
      out.append(']');
    }
    return out.append("]}").toString();
  }

  private static void append(StringBuilder out, String type, double x, double y, String text)
  {
    out.append(out.charAt(out.length() - 1) == '[' ? "{\"x\":" : ",{\"x\":").append(number(x));
    switch (type)
    {
    case "string":
      out.append(",\"t\":").append(string(text));
      break;
    case "marker":
      out.append(",\"y\":").append(Math.round(y)).append(",\"m\":").append(string(text));
      break;
    case "long":
      out.append(",\"y\":").append(Math.round(y));
      break;
    default:
      out.append(",\"y\":").append(number(y));
    }
    out.append('}');
  }

  private static String[] channel(String id)
  {
    for (String[] c : CHANNELS)
      if (c[0].equals(id))
        return c;
    return null;
  }

  private static boolean numeric(String[] channel)
  {
    return channel[3].equals("double") || channel[3].equals("long");
  }

  private static String param(List<String[]> params, String name)
  {
    for (String[] p : params)
      if (p[0].equals(name))
        return p[1];
    return null;
  }

  private static String error(String id, String text)
  {
    return "{\"status\":\"error\",\"errors\":[{\"id\":" + string(id) + ",\"text\":" + string(text) + "}]}";
  }

  private static String number(double value)
  {
    return BigDecimal.valueOf(value).toPlainString();
  }

  private static String string(String text)
  {
    StringBuilder out = new StringBuilder("\"");
    for (char ch : text.toCharArray())
      if (ch == '"' || ch == '\\')
        out.append('\\').append(ch);
      else if (ch < ' ')
        out.append(String.format("\\u%04x", (int) ch));
      else
        out.append(ch);
    return out.append('"').toString();
  }

  private static String decode(String text)
  {
    return URLDecoder.decode(text, StandardCharsets.UTF_8);
  }
}
