// Stand-in backend (see BackendServer): the doctor's patients, groups, forms and waiting room.
package backend;

class PatientApi {
    PatientApi(BackendServer server) {
    }
}
