// sendPush {installations: [_Installation objectIds], message: text}: pushes the message to them.
// Parse Server only pushes to installations with a deviceToken unless the query names
// deviceToken itself; the condition below also matches installations without one.
Parse.Cloud.define('sendPush', req => {
  const query = new Parse.Query(Parse.Installation);
  query.containedIn('objectId', req.params.installations || []);
  query.notEqualTo('deviceToken', '');
  return Parse.Push.send({ where: query, data: { alert: req.params.message } }, { useMasterKey: true });
});
