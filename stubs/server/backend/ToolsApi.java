// Stand-in backend (see BackendServer): the doctor's consultation tools.
package backend;

class ToolsApi {
    ToolsApi(BackendServer server) {
    }
}
