/*
 * Runs a small NanoHTTPD server on the given port. For each request, a POST or PUT body is parsed
 * first, and uploaded multipart files are saved to temporary files. A request to /upload that
 * carries a my_file part has that part copied into Downloads, after which the listener receives
 * the copy and the browser gets a short confirmation. Every other request, including a plain GET
 * or an upload without a file, gets the HTML form, which posts back to /upload.
 */
package com.garrelor.iptv.android.server;

import android.os.Environment;

import com.garrelor.iptv.android.util.PlaylistUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves an upload form and copies uploaded files into the public Downloads folder.
 */
public class UploadServer extends NanoHTTPD {
  /**
   * NanoHTTPD serves requests on its own threads, so this listener is called off the main thread.
   */
  private final FileUploadListener listener;

  public UploadServer(int port, FileUploadListener fileUploadListener) {
    super(port);

    listener = fileUploadListener;
  }

  @Override public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
    NanoHTTPD.Response response = null;

    NanoHTTPD.Method method = session.getMethod();
    String uri = session.getUri();

    // parseBody fills this map with each uploaded field name and the path of its temporary file.
    Map<String, String> files = new HashMap<>();
    if (NanoHTTPD.Method.POST.equals(method) || NanoHTTPD.Method.PUT.equals(method)) {
      try {
        session.parseBody(files);
      } catch (IOException ioe) {
        return newFixedLengthResponse("Internal Error IO Exception: " + ioe.getMessage());
      } catch (NanoHTTPD.ResponseException re) {
        // A ResponseException keeps the HTTP status it carries.
        return newFixedLengthResponse(re.getStatus(), "text/plain", re.getMessage());
      }
    }

    // A request without an uploaded file, such as a plain GET, gets the form.
    if ("/upload".equalsIgnoreCase(uri) && files.get("my_file") != null) {
      // Only the base name of the client-supplied file name is used, so the file stays in Downloads.
      String fileName = new File(String.valueOf(session.getParms().get("my_file"))).getName();
      // The file name comes from the request parameters, while the content comes from the
      // temporary file below.
      final File uploadedFile =
          new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
              + "/"
              + fileName);

      // This is the temporary file NanoHTTPD wrote for the my_file part.
      File src = new File(files.get("my_file"));
      try {
        PlaylistUtils.copyFile(src, uploadedFile);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The listener gets the copy in Downloads, not the temporary file.
      listener.onFileUploaded(uploadedFile);

      response = newFixedLengthResponse("Your file has been uploaded. Please check the result on your device");
    } else {
      StringBuilder builder = new StringBuilder();
      builder.append("Please, choose a .m3u file from your computer to upload it on StreamBox");

      builder.append("<br><br>");

      // The multipart encoding makes the browser send the file contents, and the field name must
      // match the my_file key checked above.
      builder.append("<form method=\"POST\" action=\"/upload\" enctype=\"multipart/form-data\">");
      builder.append("<input name=\"my_file\" type=\"file\"/>");
      builder.append("<button type=\"submit\">Upload File</button>");
      builder.append("</form>");

      response = newFixedLengthResponse(builder.toString());
    }

    return response;
  }

  public interface FileUploadListener {
    void onFileUploaded(File file);
  }
}
