// Stand-in backend (see BackendServer): finding doctors, a doctor's home page and follows.
package backend;

class DoctorApi {
    DoctorApi(BackendServer server) {
    }
}
