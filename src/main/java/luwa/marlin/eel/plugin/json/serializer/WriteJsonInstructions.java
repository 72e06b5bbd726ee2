/*
 * Callback that writes the inner content of a JSON object or array. It may throw IOException, so
 * generator calls can go inside it directly.
 */
package luwa.marlin.eel.plugin.json.serializer;

import java.io.IOException;

public interface WriteJsonInstructions {

  void write() throws IOException;
}
