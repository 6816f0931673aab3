// Stand-in backend (see BackendServer): consultations, chat logs and consultation history.
package backend;

class ChatApi {
    ChatApi(BackendServer server) {
    }
}
