// Stand-in backend (see BackendServer): booking, orders, prescriptions, coupons, payment and uploads.
package backend;

class ClinicApi {
    ClinicApi(BackendServer server) {
    }
}
