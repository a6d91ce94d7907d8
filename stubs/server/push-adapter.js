// Stand-in for the push service (FCM/APNs behind Parse Server's push adapter): records each
// delivery as a JSON line {installationId, alert} in PUSH_LOG (default server/push.log).
const fs = require('fs');
const path = require('path');
const file = process.env.PUSH_LOG || path.join(__dirname, '../../server/push.log');

module.exports = {
  getValidPushTypes: () => ['android', 'ios'],
  send(body, installations) {
    return Promise.resolve(installations.map(i => {
      const line = JSON.stringify({ installationId: i.objectId, alert: body.data && body.data.alert });
      fs.appendFileSync(file, line + '\n');
      console.log('push: ' + line);
      return { transmitted: true, device: { deviceToken: i.deviceToken, deviceType: i.deviceType } };
    }));
  },
};
