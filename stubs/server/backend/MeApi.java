// Stand-in backend (see BackendServer): profile, family members, addresses, records and messages.
package backend;

class MeApi {
    MeApi(BackendServer server) {
    }
}
