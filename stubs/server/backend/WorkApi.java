// Stand-in backend (see BackendServer): the doctor's workbench.
package backend;

class WorkApi {
    WorkApi(BackendServer server) {
    }
}
