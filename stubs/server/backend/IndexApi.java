// Stand-in backend (see BackendServer): the home page, app update, volunteer clinic and pages.
package backend;

class IndexApi {
    IndexApi(BackendServer server) {
    }
}
