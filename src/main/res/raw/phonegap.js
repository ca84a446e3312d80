window.service = {
    notify: function (options) { window.notification.NotificationNotify(JSON.stringify(options)); },
    cancel: function (id) { window.notification.cancel(String(id)); },
    startApp: function (appName, page) { window.app.startApp(appName, page); }
};
